package org.talend.transform.runtime.common;

/**
 * Converts dates and times between their XML form and a data format.
 * The converted value is left in {@link #getOutputBuffer()}.
 */
public interface DateConverter {

    /**
     * @param input true when reading (data format to XML), false when writing (XML to data format)
     * @return the length of the converted value in the output buffer, or -1 for no conversion
     */
    public int convert(boolean input, char[] data, int start, int len, int minSize, int maxSize, int dataType,
            int dataFormat, String elemName, String encoding) throws ConversionException;

    public char[] getOutputBuffer();
}
