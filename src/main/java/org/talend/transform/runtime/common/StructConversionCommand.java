/*
 * Command for one structure conversion, typed by its structure location and conversion status.
 */
package org.talend.transform.runtime.common;

/**
 * One conversion of a structure.
 */
public interface StructConversionCommand extends ResourceExecutionCommand<StructLocation, StructConversionStatus> {

    public StructLocation getStructLocation();

    public StructConversionStatus convert();
}
