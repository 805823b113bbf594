package org.talend.transform.io.hl7v2.states;

import java.util.List;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiCompositeDelegate;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Collects the fields, components and subcomponents of a segment and gives its text after the segment ID. Each value
 * is placed by its sequence number (its position in its record, from 1): the separators of the level fill the gaps, a
 * repetition of a field is preceded by the repetition separator. The delimiters are escaped in the values. In a
 * message header, MSH-1 and MSH-2 set the delimiters: MSH-1 is the separator after the segment ID, MSH-2 is written
 * as it is.
 */
public class Hl7v2CompositeStateWriter extends EdiCompositeDelegate {

    /** The composites of the segment that may get children, the innermost on top */
    private final Stack<EdiComponent> _openComposites = new Stack<>();
    private boolean _header;

    public Hl7v2CompositeStateWriter(Hl7v2Delimiters delimiters, EdiResultHandler resultHandler) {
        super(delimiters, resultHandler);
    }

    /** The next segment is a message header (MSH) or not. */
    public void setHeader(boolean header) {
        _header = header;
    }

    @Override
    public void initialize() {
        super.initialize();
        // the base constructor calls it before the fields of this class are set
        if (_openComposites != null) {
            _openComposites.clear();
        }
    }

    /** A field, component or subcomponent starts: a child of the innermost open composite whose record has it. */
    @Override
    public void startState(Field field, SegmentState state, int sequenceNo) {
        while (!_openComposites.isEmpty() && _openComposites.peek()._schema.getField(field.name()) != field) {
            _openComposites.pop();
        }
        EdiComponent component = new EdiComponent(null, sequenceNo);
        component._schema = AvroSchemaUtils.getMandatorySchema(AvroSchemaUtils.getInnerSchema(field.schema()));
        component._parent = _openComposites.isEmpty() ? _topComposite : _openComposites.peek();
        component._parent._composites.add(component);
        _currentComponent = component;
        if (component._schema.getType() == Schema.Type.RECORD) {
            _openComposites.push(component);
        }
    }

    @Override
    public String getCompositeValue() {
        List<EdiComponent> fields = _topComposite._composites;
        _topComposite = null;
        if (fields.isEmpty()) {
            return null;
        }
        Hl7v2Delimiters delimiters = getDelimiters();
        StringBuilder text = new StringBuilder();
        int position = 1;
        if (_header) {
            delimiters.setDelimiters(getValue(fields, 1), getValue(fields, 2));
            text.append(delimiters.getEncodingCharacters());
            while (!fields.isEmpty() && fields.get(0)._sequenceNo <= 2) {
                fields = fields.subList(1, fields.size());
            }
            position = 2;
        }
        append(text, fields, position, 0);
        return text.toString();
    }

    /**
     * @param position
     *            the sequence number of the place the text is at
     * @param level
     *            0 for fields, 1 for components, 2 for subcomponents
     */
    private void append(StringBuilder text, List<EdiComponent> components, int position, int level) {
        Hl7v2Delimiters delimiters = getDelimiters();
        char separator = level == 0 ? delimiters.getElementSeparator()
                : level == 1 ? delimiters.getComponentSeparator() : delimiters.getSubComponentSeparator();
        for (int i = 0; i < components.size(); i++) {
            EdiComponent component = components.get(i);
            if (i > 0 && components.get(i - 1)._sequenceNo == component._sequenceNo) {
                appendDelimiter(text, getRepetitionSeparator());
            }
            for (; position < component._sequenceNo; position++) {
                appendDelimiter(text, separator);
            }
            if (component._composites.isEmpty()) {
                String value = getComponentValue(components, i);
                if (value != null) {
                    text.append(value);
                }
            } else {
                append(text, component._composites, 1, level + 1);
            }
        }
    }

    private static void appendDelimiter(StringBuilder text, char delimiter) {
        if (delimiter != (char) 0) {
            text.append(delimiter);
        }
    }

    /** @return the value of the field of the sequence number, null if it has none */
    private static String getValue(List<EdiComponent> fields, int sequenceNo) {
        for (EdiComponent field : fields) {
            if (field._sequenceNo == sequenceNo) {
                return field._value;
            }
        }
        return null;
    }

    /** @return the value with its delimiters escaped */
    @Override
    protected String getComponentValue(List<EdiComponent> composites, int index) {
        String value = composites.get(index)._value;
        if (value == null) {
            return null;
        }
        Hl7v2Delimiters delimiters = getDelimiters();
        char escape = delimiters.getEscapeCharacter();
        if (escape == (char) 0) {
            return value;
        }
        StringBuilder text = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            char code = c == delimiters.getElementSeparator() ? 'F'
                    : c == delimiters.getComponentSeparator() ? 'S'
                    : c == delimiters.getSubComponentSeparator() ? 'T'
                    : c == delimiters.getRepetitionSeparator() ? 'R'
                    : c == escape ? 'E' : (char) 0;
            if (code == (char) 0) {
                text.append(c);
            } else {
                text.append(escape).append(code).append(escape);
            }
        }
        return text.toString();
    }

    /** The values are placed by {@link #getCompositeValue()}, which writes them all. */
    @Override
    protected boolean areCompositesValueCreated() {
        return false;
    }

    private Hl7v2Delimiters getDelimiters() {
        return (Hl7v2Delimiters) _configuration;
    }
}
