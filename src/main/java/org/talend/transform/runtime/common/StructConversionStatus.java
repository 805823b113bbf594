/*
 * Marks the status a structure conversion returns; it adds no members.
 */
package org.talend.transform.runtime.common;

public interface StructConversionStatus extends CommonExecutionStatus {
}
