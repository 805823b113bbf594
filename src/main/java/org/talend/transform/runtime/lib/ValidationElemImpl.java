/*
 * Reads one map element and its line and column from a flat validation list, collects
 * descriptions, a severity and a code, and turns them into a status item in the current map
 * execution context. A caller starts at index 0 for the validated element and steps through
 * enclosing elements with getNextIndex. Each element's report can take the previous one as its
 * inner item, so a chain of calls nests the reports.
 */
package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.DescriptionItemImpl;
import org.talend.transform.runtime.common.MapExecutionRuntimeContext;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.ValidationElem;

/**
 * A map element in the validation items that a map passes to the validation functions. The items
 * are a flat list of groups <code>[map element, line, column]</code>, the first group being the
 * element validated and the next ones its enclosing elements.
 */
public class ValidationElemImpl implements ValidationElem {

    /**
     * Each group holds map element, line and column, so index 0 is followed by 3, then 6.
     */
    private static final int GROUP_SIZE = 3;
    private static final int DEFAULT_CODE = 304;

    private final int _index;
    private final Object _mapElem;
    private final Object _line;
    private final Object _column;
    private final List<DescriptionItem> _descriptions = new ArrayList<>();
    /**
     * Severity and code stay at these defaults unless setSeverity or setCode change them before
     * addSingleReport.
     */
    private SeverityLevel _severity = SeverityLevel.ERROR;
    private int _code = DEFAULT_CODE;

    public ValidationElemImpl(List<?> valItems, int index) {
        _index = index;
        _mapElem = item(valItems, index);
        _line = item(valItems, index + 1);
        _column = item(valItems, index + 2);
    }

    /**
     * @param validLineColumnNumber the line and column of the map element
     */
    public ValidationElemImpl(List<?> validLineColumnNumber, String mapElem) {
        _index = 0;
        _mapElem = mapElem;
        _line = item(validLineColumnNumber, 0);
        _column = item(validLineColumnNumber, 1);
    }

    private static Object item(List<?> items, int index) {
        Object o = index < items.size() ? items.get(index) : null;
        return o == null ? null : o.toString();
    }

    @Override
    public DescriptionItem addDescription(int reason, String key, Object value) {
        DescriptionItem item = new DescriptionItemImpl(reason, key, value);
        _descriptions.add(item);
        return item;
    }

    @Override
    public void setSeverity(SeverityLevel severity) {
        _severity = severity;
    }

    @Override
    public void setCode(int code) {
        _code = code;
    }

    @Override
    public int getNextIndex() {
        return _index + GROUP_SIZE;
    }

    @Override
    public StatusItem addSingleReport(StatusItem inner) {
        MapExecutionRuntimeContext ec = MapExecutionRuntimeContextManager.get();
        // The element at index 0, the validated one, is added through addItem; enclosing elements
        // are only created and are meant to wrap an inner item.
        StatusItem si = _index == 0 ? ec.addItem(_severity, _code) : ec.createStatusItem(_severity, _code);
        si.getDescriptionItems().addAll(_descriptions);
        if (_mapElem != null) ec.addMapNode(si, _mapElem.toString());
        if (_line != null) si.setLineNumber(toInt(_line));
        if (_column != null) si.setColumnNumber(toInt(_column));
        if (inner != null) si.addItem(inner);
        return si;
    }

    /**
     * A non-numeric value such as "abc" gives 0 instead of failing the report.
     */
    private static int toInt(Object o) {
        try {
            return Integer.parseInt(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Index, severity, code and descriptions are ignored, so the same element at the same line
        // and column is equal wherever it sits in the list.
        if (!(o instanceof ValidationElemImpl)) return false;
        ValidationElemImpl other = (ValidationElemImpl) o;
        return Objects.equals(_mapElem, other._mapElem) && Objects.equals(_line, other._line)
                && Objects.equals(_column, other._column);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_mapElem, _line, _column);
    }
}
