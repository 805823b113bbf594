/*
 * Because it extends MapExecutionStatus, the object that runtime functions query for state is also
 * the execution's status. Saved output values are stored and read back by element name together
 * with a context object.
 */
package org.talend.transform.runtime.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the map functions of {@link RuntimeSupport} see of the running map: its status, variables,
 * saved values, validation elements and converters.
 */
public interface MapExecutionRuntimeContext extends MapExecutionStatus {

    public BinaryConverter getBinaryConverter();

    public DateConverter getDateConverter();

    /** Add a description of the map element to the status item. */
    public StatusItem addMapNode(StatusItem statusItem, String mapElem);

    public MapLocation getMapLocation();

    public Map<String, Object> getExecutionProperties();

    public void setExecutionProperties(Map<String, Object> executionProperties);

    public Map<String, String> getVariableMap();

    public void setVariableMap(Map<String, String> map);

    public void saveOutputValue(String elem, Object value, Object context);

    public Object getSavedOutputValue(String elem, Object context);

    /**
     * Takes values and contexts as two parallel lists, while getSavedOutputIterValues looks values
     * up with a single context.
     */
    public void saveOutputIterValues(String elem, List<Object> values, List<Object> contexts);

    public List<Object> getSavedOutputIterValues(String elem, Object context);

    public void resetIterSaved(Object context);

    public List<Object> sequenceToList(Object sequenceOfValues);

    public String valueToString(Object value);

    public boolean isCaching();

    /**
     * Cached items are stored and read by string key.
     */
    public Object getCachedItem(String key);

    public void addCachedItem(String key, Object value);

    /**
     * Validation elements are found in the given item list either by map element name or by index.
     */
    public ValidationElem getValidationElem(List<?> valItems, String mapElem);

    public ValidationElem getValidationElem(List<?> valItems, int index);

    public Map<ValidationElem, ValidationElem> getValidationElemMap();

    public Set<String> getValueSet(int valueMapInd);
}
