/*
 * Turns the writer events of an Avro-shaped tree into EDI text. Record and primitive start and end
 * events become state transitions of the standard's state writers, keyed by the schema and its
 * parent field. Primitive text goes to the state writers as a value, and map and dimension events
 * are ignored. startWriter must run first, because it hands the configuration and result handler
 * to the state writers. endWriter terminates the state writers before flushing the result handler.
 * Every failure from the state writers is rethrown as a SaxWriterException.
 */
package org.talend.transform.io.edi;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.edi.edifact.EdifactConfiguration;
import org.talend.transform.io.edi.edifact.EdifactStateWriters;
import org.talend.transform.io.edi.states.EdiStateWriters;

/**
 * Sax writer for the EDI representations: drives the state writers of the standard, which end the open envelopes
 * at the end.
 */
public class EdiSaxWriter extends AbstractSaxWriter {

    /**
     * Only debug messages are logged, giving the start and the duration of a run.
     */
    private static final Logger _log = LoggerFactory.getLogger(EdiSaxWriter.class);
    private long _startTime;
    private EdiConfiguration _configuration;
    private EdiStateWriters _stateWriters;
    private EdiResultHandler _resultHandler;

    /**
     * Shared by both public constructors, which then give the result handler its output target.
     */
    private EdiSaxWriter(Schema avroSchema, EdiConfiguration configuration) {
        super(avroSchema);
        _configuration = configuration;
        _stateWriters = createStateWriters(configuration);
        _resultHandler = new EdiResultHandler(configuration);
    }

    public EdiSaxWriter(Schema avroSchema, EdiConfiguration configuration, OutputStream outputStream) {
        this(avroSchema, configuration);
        _resultHandler.setOutputStream(outputStream);
    }

    public EdiSaxWriter(Schema avroSchema, EdiConfiguration configuration, Writer writer) {
        this(avroSchema, configuration);
        _resultHandler.setWriter(writer);
    }

    /**
     * Only an EdifactConfiguration has state writers. Any other configuration, an X12Configuration
     * included, fails here, so the writer is never built.
     */
    private static EdiStateWriters createStateWriters(EdiConfiguration configuration) {
        if (configuration instanceof EdifactConfiguration) {
            return new EdifactStateWriters();
        }
        throw new IllegalArgumentException(Messages.getMessage("EdiSaxWriter.UnsupportedConfiguration",
                configuration.getClass().getSimpleName()));
    }

    @Override
    public void startWriter() {
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" started").toString());
        // The start time is kept for the duration logged by endWriter.
        _startTime = System.currentTimeMillis();
        // Binds the configuration and the output to the state writers. Every later event relies on
        // this call.
        _stateWriters.initialize(_configuration, _resultHandler);
    }

    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Records and primitives both open a state. The state writers tell segment, element and
        // component apart from the schema and field.
        startState(schema, parentInfo);
    }

    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        endState(schema, parentInfo);
    }

    /**
     * A map adds no EDI structure, so it changes no state.
     */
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
        startState(schema, parentInfo);
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        endState(schema, parentInfo);
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int offset, int len, SaxWriterEventInfo.ParentInfo parentInfo) {
        try {
            // Copies only the given slice of the buffer. For example, chars "ABCDE" with offset 1
            // and len 3 write "BCD".
            _stateWriters.writeValue(new String(chars, offset, len));
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.WriteValueFailed"), this, e);
        }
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
        try {
            // Terminating comes first so the end segments written for the open envelopes are in
            // the handler before it flushes.
            _stateWriters.terminate();
            _resultHandler.flush();
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.EndWriterFailed"), this, e);
        }
        // The duration is logged only when terminate and flush have both succeeded.
        long endTime = System.currentTimeMillis();
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" end. Duration ")
                    .append((endTime - _startTime)).append("ms").toString());
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        // The state writers follow the order in which events arrive, so this writer accepts no
        // out-of-order fields.
        return false;
    }

    private void startState(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        try {
            // The root has no parent info, so the state writers get a null field for it.
            _stateWriters.startState(schema, parentInfo == null ? null : parentInfo.getField());
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.StartStateFailed"), this, e);
        }
    }

    private void endState(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        try {
            _stateWriters.endState(schema, parentInfo == null ? null : parentInfo.getField());
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.EndStateFailed"), this, e);
        }
    }
}
