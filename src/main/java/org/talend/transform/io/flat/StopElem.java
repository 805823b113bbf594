package org.talend.transform.io.flat;

/**
 * A stop of a {@link StopList}: what tells that an element ({@link #_delimElem}) comes, or that the content of the
 * list's element ends. Its type:
 * <ol>
 * <li>the isPresent expression of the element decides;</li>
 * <li>early terminator: the terminator of the enclosing element, which may cut the list's element short (a truncated
 * positional record); looked for first;</li>
 * <li>a string (an initiator, a terminator, a column), or, without one, the loop counts of the element;</li>
 * <li>the terminator of an enclosing element that ends there: the enclosing element's terminator list decides;</li>
 * <li>anything: the element can't be told by its text.</li>
 * </ol>
 */
public class StopElem {

    final StopList _owner;

    FlatElemNode _delimElem;

    int _type;

    /** the string looked for, after its column and offset conditions ({@code \c{N}}, {@code \s{N}}), or null */
    String _stopString;

    /** the string as the schema gives it, for messages */
    final String _origStopString;

    /** the length that orders the stops: the longer string first, its conditions left out */
    int _stopStringCompareLength;

    int _minCount = -1;

    int _maxCount = -1;

    public StopElem(StopList owner, FlatElemNode delimElem, String stopString, String origStopString, int type) {
        _owner = owner;
        _delimElem = delimElem;
        _stopString = stopString;
        _origStopString = origStopString;
        _type = type;
    }

    /** @return true if the stop is of the same type and string as other, whatever their counts */
    boolean stopContentEqualsNoCounts(StopElem other) {
        return _type == other._type && stringEquals(_stopString, other._stopString);
    }

    boolean hasCounts() {
        return _minCount != -1 || _maxCount != -1;
    }

    static boolean stringEquals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(_type).append(':');
        if (_stopString != null) {
            sb.append('\'').append(StopListPrintUtils.printable(_stopString)).append('\'');
        }
        if (hasCounts()) {
            sb.append('{').append(_minCount).append(',').append(_maxCount).append('}');
        }
        return sb.append("->").append(_delimElem).toString();
    }
}
