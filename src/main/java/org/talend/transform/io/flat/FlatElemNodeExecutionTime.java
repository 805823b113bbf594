package org.talend.transform.io.flat;

/**
 * What a reading knows of an element: how many occurrences of it are read in the current loop, and how many its loop
 * count expression asks for (-1: none).
 */
public class FlatElemNodeExecutionTime {

    int _currentLoopCount;

    int _overrideLoopCount = -1;

    /** Starts a loop over the element. */
    void startLoop() {
        _currentLoopCount = 0;
        _overrideLoopCount = -1;
    }
}
