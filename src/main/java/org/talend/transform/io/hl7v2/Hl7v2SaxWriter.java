/*
 * Turns a stream of schema-driven writer callbacks into HL7 v2 output by forwarding record and
 * primitive start/end events and primitive values to a Hl7v2StateWriters, which writes through a
 * Hl7v2ResultHandler bound to either an OutputStream or a Writer. Map and dimension events carry
 * nothing here and are ignored. startWriter must run before any other event because it initializes
 * the state writers with the configuration and result handler, and endWriter only logs the elapsed
 * time. The writer declares that it does not accept out-of-order fields.
 */
package org.talend.transform.io.hl7v2;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.hl7v2.states.Hl7v2ResultHandler;
import org.talend.transform.io.hl7v2.states.Hl7v2StateWriters;

public class Hl7v2SaxWriter extends AbstractSaxWriter {

    private static final Logger _log = LoggerFactory.getLogger(Hl7v2SaxWriter.class);
    private long _startTime;
    private Hl7v2RepConfiguration _configuration;
    private Hl7v2StateWriters _stateWriters;
    private Hl7v2ResultHandler _resultHandler;

    /**
     * Shared setup; each public constructor then binds the result handler to exactly one output
     * target, so that target is set before startWriter hands the handler to the state writers.
     */
    private Hl7v2SaxWriter(Schema avroSchema, Hl7v2RepConfiguration configuration) {
        super(avroSchema);
        _configuration = configuration;
        _stateWriters = new Hl7v2StateWriters();
        _resultHandler = new Hl7v2ResultHandler(configuration);
    }

    public Hl7v2SaxWriter(Schema avroSchema, Hl7v2RepConfiguration configuration, OutputStream outputStream) {
        this(avroSchema, configuration);
        _resultHandler.setOutputStream(outputStream);
    }

    public Hl7v2SaxWriter(Schema avroSchema, Hl7v2RepConfiguration configuration, Writer writer) {
        this(avroSchema, configuration);
        _resultHandler.setWriter(writer);
    }

    @Override
    public void startWriter() {
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" started").toString());
        // Kept only so that endWriter can log the duration in milliseconds.
        _startTime = System.currentTimeMillis();
        _stateWriters.initialize(_configuration, _resultHandler);
    }

    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // A null parentInfo, as for the root record, is passed on as a null field; the same rule
        // applies to every start and end event below.
        _stateWriters.startState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _stateWriters.endState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // nothing to do
    }

    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // nothing to do
    }

    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _stateWriters.startState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _stateWriters.endState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int offset, int len, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Only the len characters starting at offset form the value, e.g. chars "xABCx" with
        // offset 1 and len 3 give "ABC".
        _stateWriters.writeValue(new String(chars, offset, len));
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // nothing to do
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // nothing to do
    }

    @Override
    public void endWriter() {
        long endTime = System.currentTimeMillis();
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" end. Duration ")
                    .append((endTime - _startTime)).append("ms").toString());
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        return false;
    }

}
