package org.talend.transform.runtime.common;

/**
 * Converts data of a structure from one representation to another, without a map.
 */
public interface StructConverter extends CommonExecutor {

    /**
     * @return the folder, under the structure's path, of the conversion's <code>inprops.json</code> and
     *         <code>outprops.json</code>: <code>path/sourceRep2resultRep</code>
     */
    public static String getRepToRepStructPath(String path, String sourceRepName, String resultRepName) {
        return path + '/' + sourceRepName + '2' + resultRepName;
    }

    public StructConverter setUp(String structInstanceId, StructLocation structLocation, String sourceRepName,
            String sourceAvroSchema, String resultRepName, String resultAvroSchema) throws StructConfigurationException;

    public StructConversionCommand createStructConversionCommand(StructLocation structLocation, String sourceRepName,
            String resultRepName);

    public StructConversionStatus convert(StructConversionCommand command);

    public StructConverter self();
}
