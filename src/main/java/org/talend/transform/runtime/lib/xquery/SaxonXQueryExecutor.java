package org.talend.transform.runtime.lib.xquery;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.runtime.lib.DatabaseSupport;
import org.talend.transform.runtime.lib.StreamingXMLReader;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SAXDestination;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.StaticError;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.trans.XPathException;

/**
 * The Saxon-HE implementation of {@link XQueryExecutor}.
 * <p>
 * One {@link Processor} (not schema-aware) per map, with the {@link org.talend.transform.runtime.common.RuntimeSupport}
 * functions registered (see {@link SaxonExtensionFunctions}), and one compiled {@link XQueryExecutable}; both are
 * thread-safe and reused. Each execution loads a new evaluator, builds the input document from the
 * {@link SourceXMLReader} (Saxon sets its content handler, the features namespaces=true, namespace-prefixes=false,
 * validation=false and the lexical-handler property, then calls <code>parse(InputSource)</code>; it keeps the reader's
 * error handler, and only installs its own when the reader has none) and runs the query into a {@link SAXDestination}.
 */
public class SaxonXQueryExecutor implements XQueryExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(SaxonXQueryExecutor.class);

    /** Size of the pipe buffer of {@link #executeToStream}. */
    private static final int PIPE_BUFFER_SIZE = 64 * 1024;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final Processor _processor;

    private final XQueryExecutable _executable;

    private SaxonXQueryExecutor(Processor processor, XQueryExecutable executable) {
        _processor = processor;
        _executable = executable;
    }

    /**
     * Compile a map XQuery.
     *
     * @throws CompileException if the query has static errors
     */
    public static SaxonXQueryExecutor compile(String xquery) throws CompileException {
        if (xquery == null) throw new CompileException("No XQuery text", Collections.<CompileError>emptyList(), null);
        Processor processor = new Processor(false);
        // errors are thrown and reported in the execution status; Saxon's own reports go to the log, not stderr
        processor.getUnderlyingConfiguration().setErrorListener(LoggingErrorListener.INSTANCE);
        SaxonExtensionFunctions.registerRuntimeSupport(processor);
        SaxonExtensionFunctions.register(processor, DatabaseSupport.class, DatabaseSupport.URI,
                Collections.<String>emptySet());
        XQueryCompiler compiler = processor.newXQueryCompiler();
        List<StaticError> errors = new ArrayList<StaticError>();
        compiler.setErrorList(errors);
        try {
            XQueryExecutable executable = compiler.compile(xquery);
            for (StaticError w : errors) {
                if (w.isWarning()) LOG.warn("XQuery warning: {}", new CompileError(w));
            }
            return new SaxonXQueryExecutor(processor, executable);
        } catch (SaxonApiException e) {
            List<CompileError> list = new ArrayList<CompileError>();
            for (StaticError se : errors) {
                if (!se.isWarning()) list.add(new CompileError(se));
            }
            if (list.isEmpty()) list.add(new CompileError(e));
            throw new CompileException(list.get(0).toString(), list, e);
        }
    }

    // ------------------------------------------------------------------ execution

    @Override
    public void execute(SourceXMLReader reader, ContentHandler writer) throws XQueryRunException {
        try {
            // a streamed input runs through the query one chunk at a time
            do {
                XQueryEvaluator evaluator = _executable.load();
                evaluator.setErrorListener(LoggingErrorListener.INSTANCE);
                XdmNode doc = _processor.newDocumentBuilder().build(new SAXSource(reader, new InputSource()));
                evaluator.setContextItem(doc);
                evaluator.run(new SAXDestination(writer));
            } while (reader instanceof StreamingXMLReader && ((StreamingXMLReader) reader).hasNext());
        } catch (SaxonApiException e) {
            throw runException(e);
        } catch (RuntimeException e) {
            throw runException(e);
        } finally {
            if (reader instanceof StreamingXMLReader) ((StreamingXMLReader) reader).stop();
        }
    }

    private static XQueryRunException runException(Exception e) {
        Throwable root = rootCause(e);
        return new XQueryRunException(message(e, root), root);
    }

    /** "XQuery error CODE at line L, column C: message" for a query error, else the root cause's text. */
    private static String message(Throwable e, Throwable root) {
        if (root instanceof SAXParseException) return root.toString();
        XPathException xpe = null; // the innermost Saxon error: its message is not wrapped
        SourceLocator loc = null;
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        for (Throwable c = e; c != null && seen.add(c); c = c.getCause()) {
            if (c instanceof XPathException) {
                xpe = (XPathException) c;
                SourceLocator l = xpe.getLocator();
                if (l != null && l.getLineNumber() > 0) loc = l;
            }
        }
        if (xpe == null) return root.toString();
        StringBuilder sb = new StringBuilder("XQuery error");
        String code = xpe.getErrorCodeLocalPart();
        if (code != null) sb.append(' ').append(code);
        if (loc != null) {
            sb.append(" at line ").append(loc.getLineNumber());
            if (loc.getColumnNumber() > 0) sb.append(", column ").append(loc.getColumnNumber());
        }
        sb.append(": ").append(xpe.getMessage());
        return sb.toString();
    }

    /**
     * The root cause of a failure: the first {@link SAXParseException} in the cause chain (it carries the
     * input's line and column), otherwise the innermost cause.
     */
    static Throwable rootCause(Throwable t) {
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        Throwable deepest = t;
        for (Throwable c = t; c != null && seen.add(c); c = c.getCause()) {
            if (c instanceof SAXParseException) return c;
            deepest = c;
        }
        return deepest;
    }

    @Override
    public InputStream executeToStream(final SourceXMLReader reader, final StreamCallback cb) throws IOException {
        final PipedInputStream pipeIn = new PipedInputStream(PIPE_BUFFER_SIZE);
        final PipedOutputStream pipeOut = new PipedOutputStream(pipeIn);
        final ResultStream result = new ResultStream(pipeIn);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        cb.starting();
                        execute(reader, cb.getWriter(pipeOut));
                    } catch (Throwable t) {
                        Exception e = t instanceof Exception ? (Exception) t : new XQueryRunException(t.toString(), t);
                        try {
                            cb.setException(e);
                        } catch (Throwable t2) {
                            LOG.error("Failed to report an XQuery execution error: {}", t, t2);
                        }
                    } finally {
                        try {
                            cb.done();
                        } catch (Throwable t) {
                            result.fail(t);
                        }
                    }
                } finally {
                    try {
                        pipeOut.close();
                    } catch (IOException e) {
                        LOG.debug("Closing the output pipe failed", e);
                    }
                }
            }
        }, "tdm-xquery-stream-" + THREAD_COUNT.incrementAndGet());
        worker.setDaemon(true);
        result.setWorker(worker);
        worker.start();
        return result;
    }

    /**
     * The reading end of the pipe. At the end of the stream, and on close, it waits for the worker thread to
     * finish and throws the failure of {@link StreamCallback#done()} (if any) as an {@link IOException}.
     */
    private static final class ResultStream extends InputStream {
        private final PipedInputStream _in;
        private Thread _worker;
        private volatile Throwable _failure;
        private boolean _reported;

        ResultStream(PipedInputStream in) {
            _in = in;
        }

        void setWorker(Thread worker) {
            _worker = worker;
        }

        void fail(Throwable t) {
            if (_failure == null) _failure = t;
        }

        @Override
        public int read() throws IOException {
            int b = _in.read();
            if (b < 0) endOfStream();
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = _in.read(b, off, len);
            if (n < 0) endOfStream();
            return n;
        }

        @Override
        public int available() throws IOException {
            return _in.available();
        }

        @Override
        public void close() throws IOException {
            _in.close(); // a worker still writing gets "Pipe closed" and ends
            endOfStream();
        }

        private void endOfStream() throws IOException {
            joinWorker();
            Throwable t = _failure;
            if (t != null && !_reported) {
                _reported = true;
                throw t instanceof IOException ? (IOException) t : new IOException(t.getMessage(), t);
            }
        }

        private void joinWorker() {
            if (_worker == null || _worker == Thread.currentThread()) return;
            try {
                _worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ------------------------------------------------------------------ XQueryObjectConverter

    @Override
    public List<Object> sequenceToList(Object seq) {
        return SaxonObjectConverter.INSTANCE.sequenceToList(seq);
    }

    @Override
    public String valueToString(Object v) {
        return SaxonObjectConverter.INSTANCE.valueToString(v);
    }

    // ------------------------------------------------------------------ errors

    /** Saxon reports dynamic warnings and errors here; errors are also thrown, so they are only logged. */
    private static final class LoggingErrorListener implements ErrorListener {
        static final LoggingErrorListener INSTANCE = new LoggingErrorListener();

        @Override
        public void warning(TransformerException exception) {
            LOG.warn("XQuery warning: {}", exception.getMessageAndLocation());
        }

        @Override
        public void error(TransformerException exception) {
            LOG.debug("XQuery error: {}", exception.getMessageAndLocation());
        }

        @Override
        public void fatalError(TransformerException exception) {
            LOG.debug("XQuery error: {}", exception.getMessageAndLocation());
        }
    }

    /** One static error of a query. */
    public static final class CompileError {
        private final String _message;
        private final String _code;
        private final int _line;
        private final int _column;

        CompileError(StaticError se) {
            _message = se.getMessage();
            _code = code(se.getErrorCode());
            _line = se.getLineNumber();
            _column = se.getColumnNumber();
        }

        CompileError(SaxonApiException e) {
            _message = e.getMessage();
            _code = code(e.getErrorCode());
            _line = e.getLineNumber();
            _column = -1;
        }

        private static String code(QName name) {
            try {
                return name == null ? null : name.getLocalName();
            } catch (RuntimeException e) { // a QName without a name
                return null;
            }
        }

        public String getMessage() {
            return _message;
        }

        /** The XQuery error code (e.g. XPST0003), or null. */
        public String getCode() {
            return _code;
        }

        /** 1-based, or -1 if unknown. */
        public int getLineNumber() {
            return _line;
        }

        /** 1-based, or -1 if unknown. */
        public int getColumnNumber() {
            return _column;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (_line > 0) {
                sb.append("line ").append(_line);
                if (_column > 0) sb.append(", column ").append(_column);
                sb.append(": ");
            }
            if (_code != null) sb.append(_code).append(' ');
            sb.append(_message);
            return sb.toString();
        }
    }

    /** The static errors of a query that does not compile. */
    public static final class CompileException extends Exception {
        private static final long serialVersionUID = 1L;

        private final List<CompileError> _errors;

        CompileException(String message, List<CompileError> errors, Throwable cause) {
            super(message, cause);
            _errors = Collections.unmodifiableList(new ArrayList<CompileError>(errors));
        }

        /** The errors, in the order Saxon reported them; may be empty. */
        public List<CompileError> getErrors() {
            return _errors;
        }
    }
}
