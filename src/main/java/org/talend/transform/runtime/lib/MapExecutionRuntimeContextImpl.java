/*
 * Supplies the per-execution context that the map's code calls into. It forwards status and
 * severity calls to a MapExecutionStatus, value conversions to an XQueryObjectConverter, and
 * database access to a MapExecutionDatabase given after construction. It also keeps saved output
 * values per element name and context object in two nested maps that are created lazily: one holds
 * a single value per context, the other accumulates lists for iterated elements. The variable map,
 * execution properties and database are null until their setters run. Item caching is not
 * supported: isCaching reports false and both cache accessors throw UnsupportedOperationException.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.runtime.common.BinaryConverter;
import org.talend.transform.runtime.common.DataFormatConverterBinary;
import org.talend.transform.runtime.common.DataFormatConverterDate;
import org.talend.transform.runtime.common.DateConverter;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.ValidationElem;
import org.talend.transform.runtime.lib.xquery.XQueryObjectConverter;

public class MapExecutionRuntimeContextImpl implements MapExecutionRuntimeLibContext {

	private final MapLocation _mapLocation;
	private final MapExecutionStatus _status;
	private final XQueryObjectConverter _xqueryObjectConverter;
	/**
	 * Keeps insertion order. getValidationElemMap returns this map itself, so callers add entries
	 * to it directly.
	 */
	private final Map<ValidationElem,ValidationElem> _validationElemMap;
	private Map<String, String> _variableMap;
	private Map<String, Object> _executionProperties;
	/**
	 * Maps element name to a map from context to its last saved value; it is created on the first
	 * save, so reads before any save return null.
	 */
	private Map<String, Map<Object,Object>> _valueElemMap;
	/**
	 * Maps element name to a map from context to accumulated values, for iterated outputs; it is
	 * created on the first save.
	 */
	private Map<String, Map<Object,List<Object>>> _valueIterElemMap;
	private MapExecutionDatabase _dbExec;
	
	public MapExecutionRuntimeContextImpl(
			MapLocation mapLocation,
			MapExecutionStatus status,
			XQueryObjectConverter sequenceConverter
	){
		_mapLocation = mapLocation;
		_status = status;
        _xqueryObjectConverter = sequenceConverter;
        _validationElemMap = new LinkedHashMap<>();
		
	}
	
	@Override
	public Map<ValidationElem, ValidationElem> getValidationElemMap() {
		return _validationElemMap;
	}

	@Override
	public Map<String, String> getVariableMap() {
		return _variableMap;
	}

	@Override
	public void setVariableMap(Map<String, String> map) {
		_variableMap = map;
	}
	
	@Override
	public ValidationElem getValidationElem(List<?> list, int mapElemInd) {
		
		// Returns a new ValidationElemImpl on each call; it is not looked up in or added to the
		// validation map.
		return new ValidationElemImpl(list, mapElemInd);
	}

	@Override
	public ValidationElem getValidationElem(List<?> list, String mapElem) {
		return new ValidationElemImpl(list, mapElem);
	}
	
	/**
	 * Get highest severity level of processing status  
	 */
	@Override
	public SeverityLevel getHighestSeverityLevel() {
		return _status.getHighestSeverityLevel();
	}

	/**
	 * Log exception
	 * @param exception
	 */
	@Override
	public StatusItem addItem(SeverityLevel SeverityLevel, int errorCode, Throwable exception) {
		return _status.addItem(SeverityLevel, errorCode, exception);
	}

	/**
	 * Add a status item
	 */
	@Override
	public StatusItem addItem(SeverityLevel SeverityLevel, int errorCode) {
		return _status.addItem(SeverityLevel, errorCode);
	}

	@Override
	public StatusItem createStatusItem(SeverityLevel severityLevel, int errorCode) {
		return _status.createStatusItem(severityLevel, errorCode);
	}

	/**
	 * @return list of processing status items
	 */
	@Override
	public List<StatusItem> getStatusItems() {
		return _status.getStatusItems();
	}

	@Override
	public Map<String, Object> getExecutionProperties() {
		return _executionProperties;
	}

	@Override
	public void setExecutionProperties(Map<String, Object> executionProperties) {
		_executionProperties = executionProperties;
	}

	@Override
	public StatusItem addMapNode(StatusItem re,String mapElem) {
		 // The node path is the map's resource path with a leading '/', and the element name is
		 // passed last. The same StatusItem is returned so that calls can chain.
		 re.addNode(
				 102, 
				 ModelType.MAP_ELEMENT.getNumValue(), 
				 '/' + this._mapLocation.getResourcePath(), 
				 ModelType.MAP_ELEMENT.getNumValue(),
				 mapElem);
		 return re;
	}

	@Override
	public DateConverter getDateConverter() {
		// A new converter is created on each call, so callers never share one instance.
		return new DataFormatConverterDate();
	}

	@Override
	public BinaryConverter getBinaryConverter() {
		
		return new DataFormatConverterBinary();
	}

	@Override
	public MapLocation getMapLocation() {
		return _mapLocation;
	}
	
	@Override
	public boolean isCaching() {
		return false;
	}

	@Override
	public Object getCachedItem(String key)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void addCachedItem(String key,Object value)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveOutputValue(String elem,Object value, Object context) {
		if (_valueElemMap==null) {
			_valueElemMap = new HashMap<>();
		}
		Map<Object, Object> valueMap = _valueElemMap.get(elem);
		if (valueMap==null) {
			valueMap =  new HashMap<>();
			_valueElemMap.put(elem, valueMap);
		}
		// A later save for the same element and context replaces the earlier value.
		valueMap.put(context, value);
	}

	@Override
	public Object getSavedOutputValue(String elem,Object context) {
		if (_valueElemMap==null) {
			return null;
		}
		final Map<Object, Object> valueMap = _valueElemMap.get(elem);
		if (valueMap==null) {
			return null;
		}
		return valueMap.get(context);
	}

	@Override
	public void saveOutputIterValues(String elem,List<Object> values,List<Object> contexts) {
		if (_valueIterElemMap==null) {
			_valueIterElemMap = new HashMap<>();
		}
		Map<Object, List<Object>> valueIterMap = _valueIterElemMap.get(elem);
		if (valueIterMap==null) {
			valueIterMap =  new HashMap<>();
			_valueIterElemMap.put(elem, valueIterMap);
		}
		// Each context gets its own copy of values on its first save, and later saves append to
		// it. Saving [a] and then [b] for context c leaves [a, b] under c. An empty contexts list
		// stores no values.
		for(Object context:contexts) {
			List<Object> foundValues = valueIterMap.get(context);
			if (foundValues==null) {
				valueIterMap.put(context, new ArrayList<>(values));
			} else {
				foundValues.addAll(values);
			}
		}
	}
	
	@Override
	public List<Object> getSavedOutputIterValues(String elem,Object context) {
		if (_valueIterElemMap==null) {
			return null;
		}
		final Map<Object, List<Object>> valueIterMap = _valueIterElemMap.get(elem);
		if (valueIterMap==null) {
			return null;
		}
		// Null when nothing was saved for this element or context. Otherwise this is the stored
		// list itself, so changing it changes the saved values.
		return valueIterMap.get(context);
	}

	@Override
	public void resetIterSaved(Object context) {
		if (_valueIterElemMap == null) return;
		// Removes the context's accumulated values under every element, so the next
		// saveOutputIterValues for that context starts a fresh list. Single saved values are not
		// touched.
		for(Map<Object, List<Object>> valueIterMap:_valueIterElemMap.values()) {
			valueIterMap.remove(context);
		}
	}
	
	@Override
	public List<Object> sequenceToList(Object sequenceOfValues) {
		return _xqueryObjectConverter.sequenceToList(sequenceOfValues);
	}
	@Override
	public String valueToString(Object obj) {
		return _xqueryObjectConverter.valueToString(obj);
	}

	public MapExecutionStatus getStatus() {
		return _status;
	}
	
	@Override
	public int getOverallSeverity() {
		// Severity, XML export and isOK are all read from the same MapExecutionStatus passed to
		// the constructor.
		return getStatus().getOverallSeverity();
		
	}
	
	@Override
	public void exportToXml(Writer writer) throws IOException{
		getStatus().exportToXml(writer);
	}
	
	@Override
	public boolean isOK() {
		return getStatus().isOK();
	}

	@Override
	public MapExecutionDatabase getMapExecutionDatabase() {
		return _dbExec;
	}

	public void setMapExecutionDatabase(MapExecutionDatabase dbExec) {
		_dbExec = dbExec;
	}
	
	@Override
	public Set<String> getValueSet(int valueMapInd) {
		return null;
	}
}
