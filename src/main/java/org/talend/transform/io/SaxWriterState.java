package org.talend.transform.io;

/**
 * What an element open in an {@link AbstractSaxWriter} stands for.
 */
public enum SaxWriterState {
    /** a record: child elements are its fields */
    RECORD,
    /** a primitive: its text is the value */
    PRIMITIVE,
    /** a map: child elements are {@code entry} */
    MAP,
    /** a map entry: child elements are {@code key} then {@code value} */
    MAP_ENTRY,
    /** the key of a map entry */
    MAP_KEY,
    /** an array item that is itself an array: child elements are its items */
    DIMENSION,
    /** a choice: child elements are named after an alternative */
    UNION,
    /** an element that matches nothing, skipped with its subtree */
    SKIP
}
