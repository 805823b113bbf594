package org.talend.transform.io.flat;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The state of one reading of flat data: what it knows of each element of the (shared) element tree.
 */
public class FlatElemContext {

    private final Map<FlatElemNode, FlatElemNodeExecutionTime> _elems = new IdentityHashMap<>();

    /** @return the state of the element in this reading, created on first use */
    public FlatElemNodeExecutionTime getExecutionTimeElem(FlatElemNode delimElem) {
        return _elems.computeIfAbsent(delimElem, k -> new FlatElemNodeExecutionTime());
    }
}
