package org.talend.transform.runtime.common;

/**
 * Converts numbers between their text form and a binary data format.
 * The converted value is left in {@link #getOutputBuffer()}.
 */
public interface BinaryConverter {

    /**
     * @param input true when reading (binary to text), false when writing (text to binary)
     * @return the length of the converted value in the output buffer, or -1 for no conversion
     */
    public int convert(boolean input, byte[] data, int start, int len, int minSize, int dataType, int dataFormat,
            String elemName, String encoding, boolean bigEndian, boolean b1, boolean b2, int scale)
            throws ConversionException;

    public int convert(boolean input, char[] data, int start, int len, int minSize, int dataType, int dataFormat,
            String elemName, String encoding, boolean bigEndian, boolean b1, boolean b2, int scale)
            throws ConversionException;

    public char[] getOutputBuffer();
}
