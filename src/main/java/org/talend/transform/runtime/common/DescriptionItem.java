package org.talend.transform.runtime.common;

/**
 * One description of a {@link StatusItem}: a reason code with a value, or a reference to a model node.
 */
public interface DescriptionItem {
    public int getReason();

    /**
     * Write the node this description refers to, if it refers to one.
     * @return true if something was written
     */
    public boolean writeNodeReason(StringBuffer sb);

    public String getName();

    public Object getDescription();

    public String getContainerLabel();

    public String getContainerPath();

    public String getElementLabel();

    public String getElementPath();

    public String getReasonName();
}
