package org.talend.transform.runtime.lib.xquery;

import java.util.List;

/**
 * Converts the values the XQuery engine hands to the runtime functions
 * ({@link org.talend.transform.runtime.common.RuntimeSupport}) into plain Java values.
 * <p>
 * An <code>Object</code> parameter of a runtime function receives whatever the engine passes for an
 * <code>item()*</code> argument; these two methods are the only way the runtime looks inside it.
 */
public interface XQueryObjectConverter {

    /**
     * @param seq a value received from the XQuery engine for an <code>item()*</code> argument
     *            (<code>null</code> stands for the empty sequence)
     * @return a new, mutable list with one entry per item: atomic values as Java values (strings as
     *         {@link String}), nodes as the engine's node objects; never <code>null</code>
     */
    public List<Object> sequenceToList(Object seq);

    /**
     * @param v a value received from the XQuery engine, or a value returned by {@link #sequenceToList}
     * @return its string value (the items' string values separated by a space for a sequence of
     *         several items), or <code>null</code> for <code>null</code>
     */
    public String valueToString(Object v);
}
