package org.talend.transform.io;

/**
 * The configuration of a representation, built once per element by its {@link RepConfigurationFactory}.
 */
public interface RepConfiguration {

    /** Read the lines that the representation would skip (a header, say); by default there are none. */
    default void setIgnoreSkipLines(boolean ignoreSkipLines) {
    }
}
