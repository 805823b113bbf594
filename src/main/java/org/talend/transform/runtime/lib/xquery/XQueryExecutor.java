package org.talend.transform.runtime.lib.xquery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.runtime.common.MapExecutionException;
import org.xml.sax.ContentHandler;

/**
 * A compiled map XQuery. One instance per map; it is thread-safe and reused for every execution.
 * <p>
 * It is also the {@link XQueryObjectConverter} for the values its engine passes to the runtime functions.
 */
public interface XQueryExecutor extends XQueryObjectConverter {

    /**
     * Run the query once: the document read by <code>reader</code> is the context item, the result is
     * sent as SAX events to <code>writer</code>. Runs in the calling thread (the runtime functions read the
     * thread-local map execution context of that thread).
     *
     * @throws XQueryRunException on any failure, with the root cause as its cause
     */
    public void execute(SourceXMLReader reader, ContentHandler writer) throws XQueryRunException;

    /**
     * Run the query in a worker thread and return its serialized output as a stream.
     * <p>
     * In the worker thread: {@link StreamCallback#starting()}, then the query runs into
     * {@link StreamCallback#getWriter(OutputStream)}; a failure goes to {@link StreamCallback#setException(Exception)};
     * at the end {@link StreamCallback#done()} is called and the stream is closed. If <code>done()</code> throws,
     * the reader of the returned stream gets that exception as an {@link IOException} when it reaches the end
     * of the stream or closes it.
     *
     * @throws IOException if the stream cannot be set up
     */
    public InputStream executeToStream(SourceXMLReader reader, StreamCallback cb) throws IOException;

    /**
     * The caller's hooks for {@link XQueryExecutor#executeToStream}. All methods are called in the worker thread.
     */
    public interface StreamCallback {

        /** Called first; sets up the execution (e.g. the thread-local map execution context). */
        public void starting();

        /** Called last, whether the execution failed or not. */
        public void done() throws MapExecutionException;

        /** @return the SAX writer that serializes the query result into <code>out</code> */
        public ContentHandler getWriter(OutputStream out);

        /** Reports a failure of the execution (an {@link XQueryRunException} for query failures). */
        public void setException(Exception e);
    }
}
