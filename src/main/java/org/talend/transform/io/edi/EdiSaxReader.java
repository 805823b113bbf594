package org.talend.transform.io.edi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.edi.parser.EdiParser;
import org.talend.transform.io.edi.x12.X12Configuration;
import org.talend.transform.io.edi.x12.parser.X12Lexer;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Sax reader for X12: sends each segment as the element of its field in the schema.
 * <ul>
 * <li>a segment is looked for after the last segment of the innermost open loop, then of the loops around it; the
 * loops it leaves are closed. A loop (a field named Loop...) opens on its first segment, and a loop or segment of
 * an array field opens again on its next occurrence. The envelopes (ISA/GS/ST ... SE/GE/IEA) are segments and
 * loops of the schema like the others.</li>
 * <li>elements and components are the fields at their position, given by <code>talend.field.seqno</code> (else
 * the field's position from 1); an array field takes each repetition of its element; empty values are left
 * out.</li>
 * <li>a segment the schema does not have where it comes, or a value without a field, is reported as a warning and
 * skipped.</li>
 * </ul>
 */
public class EdiSaxReader extends AbstractSaxReader {

    private static final String LOOP_PREFIX = "Loop";

    private static final String SEQNO = "talend.field.seqno";

    private final Schema _schema;
    private final X12Configuration _configuration;

    /**
     * The open loops, innermost first; the root record is the outermost
     */
    private final Deque<LoopContext> _loops = new ArrayDeque<>();

    private EdiParser _parser;

    /**
     * An open loop: its record and the position of its last field read
     */
    private static class LoopContext {
        final Schema _record;
        final String _name;
        int _pos = -1;

        LoopContext(Schema record, String name) {
            _record = record;
            _name = name;
        }

        /**
         * @return the position of the field of the segment, or of the loop it opens; -1 when none
         */
        int find(String segmentCode) {
            List<Field> fields = _record.getFields();
            for (int i = Math.max(_pos, 0); i < fields.size(); i++) {
                Field field = fields.get(i);
                if (i == _pos && !AvroSchemaUtils.isArrayOrOptionalArray(field.schema())) {
                    continue;
                }
                if (segmentCode.equals(getFirstSegmentCode(field))) {
                    return i;
                }
            }
            return -1;
        }
    }

    public EdiSaxReader(Schema schema, EdiConfiguration configuration) {
        if (!(configuration instanceof X12Configuration)) {
            throw new IllegalArgumentException(Messages.getMessage("EdiSaxReader.UnsupportedConfiguration",
                    configuration.getClass().getSimpleName()));
        }
        _schema = schema;
        _configuration = (X12Configuration) configuration;
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        InputSource input = SourceUtils.toInputSource(source);
        Reader reader = getReader(input);
        try {
            _parser = new EdiParser(new X12Lexer(_configuration), reader);
            startDocument();
            String rootName = AvroSchemaUtils.getOriginalName(_schema);
            startElement(rootName);
            _loops.clear();
            _loops.push(new LoopContext(_schema, rootName));
            while (_parser.nextSegment()) {
                Field segment = placeSegment(_parser.getSegmentCode());
                if (segment == null) {
                    warning("EdiSaxReader.UnknownSegment", _parser.getSegmentCode());
                } else {
                    writeSegment(segment);
                }
            }
            while (!_loops.isEmpty()) {
                endElement(_loops.pop()._name);
            }
            endDocument();
        } finally {
            if (input.getCharacterStream() == null && input.getByteStream() == null) {
                // opened here from the system id
                reader.close();
            }
        }
    }

    private Reader getReader(InputSource input) throws IOException {
        String encoding = _configuration.getEncoding();
        return new BufferedReader(SourceUtils.getReader(input, encoding == null ? "UTF-8" : encoding));
    }

    /**
     * Finds the field of the segment in the open loops, innermost first; closes the loops the segment is not in
     * and opens the loops it starts.
     * 
     * @return the segment field, null when the segment has none
     */
    private Field placeSegment(String segmentCode) throws SAXException {
        int closed = 0;
        for (LoopContext loop : _loops) {
            int pos = loop.find(segmentCode);
            if (pos >= 0) {
                for (int i = 0; i < closed; i++) {
                    endElement(_loops.pop()._name);
                }
                return enter(loop, pos, segmentCode);
            }
            closed++;
        }
        return null;
    }

    private Field enter(LoopContext loop, int pos, String segmentCode) throws SAXException {
        loop._pos = pos;
        Field field = loop._record.getFields().get(pos);
        if (!isLoop(field)) {
            return field;
        }
        String name = AvroSchemaUtils.getOriginalName(field);
        startElement(name);
        LoopContext inner = new LoopContext(getRecord(field), name);
        _loops.push(inner);
        return enter(inner, inner.find(segmentCode), segmentCode);
    }

    private void writeSegment(Field segment) throws SAXException {
        String name = AvroSchemaUtils.getOriginalName(segment);
        startElement(name);
        List<List<List<String>>> elements = _parser.getElements();
        for (int pos = 1; pos <= elements.size(); pos++) {
            List<List<String>> element = elements.get(pos - 1);
            if (isEmpty(element)) {
                continue;
            }
            Field field = getField(getRecord(segment), pos);
            if (field == null) {
                warning("EdiSaxReader.UnknownElement", pos, name);
            } else if (AvroSchemaUtils.isArrayOrOptionalArray(field.schema())) {
                for (List<String> repetition : element) {
                    if (!isEmpty(repetition)) {
                        writeValue(field, repetition);
                    }
                }
            } else {
                writeValue(field, merge(element));
            }
        }
        endElement(name);
    }

    /**
     * Writes an element value: the components of a composite, else the text.
     */
    private void writeValue(Field field, List<String> components) throws SAXException {
        String name = AvroSchemaUtils.getOriginalName(field);
        Schema composite = getRecord(field);
        if (composite == null) {
            writeText(name, String.join(String.valueOf(_configuration.getComponentSeparator()), components));
            return;
        }
        startElement(name);
        for (int pos = 1; pos <= components.size(); pos++) {
            String component = components.get(pos - 1);
            if (component.isEmpty()) {
                continue;
            }
            Field componentField = getField(composite, pos);
            if (componentField == null) {
                warning("EdiSaxReader.UnknownComponent", pos, name);
            } else {
                writeText(AvroSchemaUtils.getOriginalName(componentField), component);
            }
        }
        endElement(name);
    }

    private void writeText(String name, String text) throws SAXException {
        startElement(name);
        _contentHandler.characters(text.toCharArray(), 0, text.length());
        endElement(name);
    }

    /**
     * @return the repetitions of an element that does not repeat as one value: the repetition separators are text
     */
    private List<String> merge(List<List<String>> element) {
        List<String> components = new ArrayList<>(element.get(0));
        for (int i = 1; i < element.size(); i++) {
            List<String> repetition = element.get(i);
            int last = components.size() - 1;
            components.set(last, components.get(last) + _configuration.getRepetitionSeparator() + repetition.get(0));
            components.addAll(repetition.subList(1, repetition.size()));
        }
        return components;
    }

    private void warning(String key, Object... args) throws SAXException {
        if (getErrorHandler() != null) {
            getErrorHandler().warning(new SAXParseException(Messages.getMessage(key, args), null, null,
                    _parser.getLine(), _parser.getColumn()));
        }
    }

    private static boolean isEmpty(List<?> values) {
        for (Object value : values) {
            if (value instanceof List ? !isEmpty((List<?>) value) : !((String) value).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isLoop(Field field) {
        return field.name().regionMatches(true, 0, LOOP_PREFIX, 0, LOOP_PREFIX.length());
    }

    /**
     * @return the record of a field (of its items for an array), null when it is no record
     */
    private static Schema getRecord(Field field) {
        Schema schema = AvroSchemaUtils.getMandatorySchema(AvroSchemaUtils.getInnerSchema(field.schema()));
        return schema.getType() == Schema.Type.RECORD ? schema : null;
    }

    /**
     * @return the code of the segment a field holds or starts (a loop's first segment), null when none
     */
    private static String getFirstSegmentCode(Field field) {
        Schema record = getRecord(field);
        if (record == null) {
            return null;
        }
        if (isLoop(field)) {
            return record.getFields().isEmpty() ? null : getFirstSegmentCode(record.getFields().get(0));
        }
        // the segment code: the first alphanumeric characters of the name, three at most
        String name = field.name();
        int end = 0;
        while (end < Math.min(3, name.length()) && Character.isLetterOrDigit(name.charAt(end))) {
            end++;
        }
        return name.substring(0, end);
    }

    /**
     * @return the field at the position, from 1: its <code>talend.field.seqno</code>, else its position
     */
    private static Field getField(Schema record, int pos) {
        for (Field field : record.getFields()) {
            String seqno = field.getProp(SEQNO);
            if ((seqno == null ? field.pos() + 1 : Integer.parseInt(seqno)) == pos) {
                return field;
            }
        }
        return null;
    }
}
