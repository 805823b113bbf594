/*
 * Adds no members to CommonExecutionStatus; it serves as the map commands' status type.
 */
package org.talend.transform.runtime.common;

public interface MapExecutionStatus extends CommonExecutionStatus {
}
