package org.talend.transform.avro;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds the Avro location of an element: {@code /<root schema name>/<field name>/...}, where a choice alternative adds
 * its index as a segment of its own (e.g. {@code /Root/choice/1/field}) and array items add nothing.
 */
public class AvroLocationBuilder {

    private static final char SEPARATOR = '/';

    private enum Kind {
        ROOT, FIELD, ALTERNATIVE
    }

    private final StringBuilder _location = new StringBuilder();

    /** For each pushed segment: its kind and the location length before it. */
    private final Deque<Kind> _kinds = new ArrayDeque<>();

    private final Deque<Integer> _lengths = new ArrayDeque<>();

    public void startRoot(String rootName) {
        push(Kind.ROOT, rootName);
    }

    public void endRoot() {
        pop(Kind.ROOT);
    }

    public void startField(String fieldName) {
        push(Kind.FIELD, fieldName);
    }

    public void endField() {
        pop(Kind.FIELD);
    }

    public void startAlternative(int alternativeIndex) {
        push(Kind.ALTERNATIVE, Integer.toString(alternativeIndex));
    }

    public void endAlternative() {
        pop(Kind.ALTERNATIVE);
    }

    /**
     * @return the current location, empty outside the root
     */
    public String get() {
        return _location.toString();
    }

    @Override
    public String toString() {
        return get();
    }

    private void push(Kind kind, String segment) {
        _kinds.push(kind);
        _lengths.push(_location.length());
        _location.append(SEPARATOR).append(segment);
    }

    private void pop(Kind kind) {
        if (_kinds.peek() != kind) {
            throw new IllegalStateException("Cannot end a " + kind + " segment at " + _location);
        }
        _kinds.pop();
        _location.setLength(_lengths.pop());
    }
}
