/*
 * Runs XQuery-based maps. createExecutorConfig loads a map's config, stores an XQueryExecutor for
 * it under the map id and sets up the database extensions. A later execute then builds a reader
 * and a writer from the IO configs and the command's sources and results, and runs the XQuery
 * between them. When the config names a next map, the first map writes to a temp file that becomes
 * the source of the next map, which writes to the command's original result. Every run installs a
 * runtime context in its prolog and removes it in its epilog, where it may throw once the status
 * severity passes the exception threshold.
 */
package org.talend.transform.runtime.lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.CompositeSaxReader;
import org.talend.transform.io.CompositeSaxWriter;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.SingleSourceXMLReader;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;
import org.talend.transform.runtime.lib.xquery.XQueryObjectConverter;
import org.talend.transform.runtime.lib.xquery.XQueryRunException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;

public class MapExecutorImpl
extends MapExecutorMidImpl
implements MapExecutor
{
    /** SLF4J logger */
    private static final Logger LOG = LoggerFactory.getLogger(MapExecutorImpl.class);

    /** XQuery executor for each map - key is the map id */
    private Map<String, XQueryExecutor> _xqueryExecutors;

    /** XQuery database extensions */
    private MapExecutionDatabase _dbExec;

    /**
     * One MiB buffer, used both to write and to read back the intermediary file of a chain.
     */
    private static final int INTERMEDIARY_FILE_BUFFER_SIZE = 1024 * 1024;

    /**
     * Passed to createTempFile as the suffix, so intermediary files end in ".tmp" and start with
     * the package-name prefix below.
     */
    private static final String INTERMEDIARY_FILE_PREFIX = ".tmp";

    private static final String INTERMIDIARY_FILE_NAME = "org.talend.transform.runtime.lib";

    public MapExecutorImpl()
    {
        LOG.info(Messages.getMessage("MapExecutorImpl.Greetings", getVersion()));
        // A ConcurrentHashMap lets setup and execution on different threads put and get executors
        // without outside locking.
        _xqueryExecutors = new ConcurrentHashMap<String, XQueryExecutor>();
        _dbExec = new MapExecutionDatabase();
    }

    @Override
    public MapExecutorConfig createExecutorConfig(ClassLoader cl, ResourceLocation resourceLocation)
    {
        if (LOG.isDebugEnabled()) LOG.debug("Set up map: {}", resourceLocation);

        MapExecutorConfig config = new MapExecutorConfig(cl, resourceLocation.getProjectName(), resourceLocation.getPath());

        // A fresh status for the factory only; each run gets its own status in executionProlog.
        MapExecutionStatus status = new ExecutionStatus();
        // put replaces any executor already stored for the same id, so setting a map up twice
        // keeps only the latest one.
        _xqueryExecutors.put(resourceLocation.getId(), MapXQueryExecutorFactory.get(config, status));

        _dbExec.setUp(cl, resourceLocation);
        if (LOG.isDebugEnabled()) LOG.debug("{}", config.toString());

        return config;
    }

    @Override
    public MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation)
    {
        // Nothing is loaded here; executing the command fails with MapConfigurationException
        // unless its map was set up first.
        MapExecutionCommandImpl command = new MapExecutionCommandImpl(this, mapLocation);
        return command;
    }

    protected MapExecutionStatus execute(MapExecutionCommand command)
    throws MapConfigurationException, MapExecutionException
    {
        MapLocation mapLocation = command.getMapLocation();
        // Null means the map was never set up on this executor.
        MapExecutorConfig config = getExecutorConfig(mapLocation);
        if (config == null)
        	throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup", mapLocation));

        // A next-map config turns the run into a chain; without one the map runs alone.
        NextMapConfig nextMapConfig = config.getNextMapConfig();
        // Single-step transformation
        if (nextMapConfig == null) return executeSingle(command);

        // Chained execution
        return executeInChain(nextMapConfig, command);
    }

    private MapExecutionStatus executeSingle(MapExecutionCommand command)
    throws MapConfigurationException, MapExecutionException
    {
        MapLocation mapLocation = command.getMapLocation();

        // A missing executor means createExecutorConfig was never called for this map id.
        XQueryExecutor xqueryExecutor = _xqueryExecutors.get(mapLocation.getId());
        if (command == null || xqueryExecutor == null)
        	throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup", mapLocation));

        IOConfig inConfig = getInConfig(mapLocation);

        // The same StreamingStatus goes to both the reader and the writer, so their streaming
        // wrappers share it.
        StreamingStatus streamingStatus = StreamingStatus.create(command.getExecutionProperties()); 
        SourceXMLReader reader = getReader(command, inConfig, streamingStatus);
        ContentHandler writer = getWriter(command, inConfig, getOutConfig(mapLocation), streamingStatus);
        return execute(command, reader, writer, xqueryExecutor);
    }

    protected MapExecutionStatus execute(MapExecutionCommand command, SourceXMLReader reader, ContentHandler writer,
            XQueryExecutor xqueryExecutor) throws MapExecutionException
    {
        MapLocation mapLocation = command.getMapLocation();
        // Kept for the elapsed-time log in executionEpilog.
        long startTime = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) LOG.debug("Execute map {}, starting at {}", mapLocation, new Date());
        // The prolog runs before the try because it creates the status that reportException writes
        // into and that this method returns.
        executionProlog(command, xqueryExecutor);
        try
        {
            setReaderParams(command, reader);
            xqueryExecutor.execute(reader, writer);
            //Callback
            if (command.getResultCallback() != null) {
				// The result is cast to ObjectResult whenever a callback is set; any other type
				// throws ClassCastException, which the catch records as a fatal item.
				ObjectResult result = (ObjectResult) command.getResult();
				command.getResultCallback().setResult(result.getObject());
				
			}
        }
        catch (Exception e) { reportException(command, e); }
        finally { executionEpilog(command, startTime); }
        // Failures are not rethrown here: they become FATAL items in the returned status, unless
        // the epilog's threshold check throws MapExecutionException.
        return command.getExecutionStatus();
    }

    protected InputStream executeToStream(MapExecutionCommand command)
    throws MapConfigurationException
    {
        MapLocation mapLocation = command.getMapLocation();
        XQueryExecutor xqueryExecutor = _xqueryExecutors.get(mapLocation.getId());
        if (command == null || xqueryExecutor == null)
        	throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup", mapLocation));

        return executeToStream(command, xqueryExecutor);
    }

    /**
     * Unlike execute, the prolog and epilog run from the callbacks, when the executor starts and
     * finishes producing the stream, not when this method returns.
     */
    protected InputStream executeToStream(final MapExecutionCommand command, final XQueryExecutor xqueryExecutor)
    {
        final MapLocation mapLocation = command.getMapLocation();

        long startTime = System.currentTimeMillis();

        if (LOG.isDebugEnabled()) LOG.debug("Execute map {} to stream, starting at {}", mapLocation, new Date());

        final IOConfig inConfig = getInConfig(mapLocation);
        final IOConfig outConfig = getOutConfig(mapLocation);
        // Captured now because the writer is only built later, inside the getWriter callback.
        final IOConfigCacheProvider writerCacheProvider = getIOConfigCacheProvider(mapLocation); 
        final Map<String, Object> executionProperties = command.getExecutionProperties();

        StreamingStatus streamingStatus = StreamingStatus.create(executionProperties);
        // The reader is built up front; the writer waits until the executor supplies the
        // OutputStream it must write to.
        final SourceXMLReader reader = getReader(command, inConfig, streamingStatus);
        try
        {
            // Only an IOException raised while starting becomes MapConfigurationException;
            // failures during the run reach setException and are recorded as FATAL status items.
            return xqueryExecutor.executeToStream(
                    reader,
                    new XQueryExecutor.StreamCallback()
                    {
                        @Override
                        public void starting()
                        {
                            executionProlog(command, xqueryExecutor);
                        }

                        @Override
                        public void done() throws MapExecutionException
                        {
                            executionEpilog(command, startTime);
                        }

                        @Override
                        public ContentHandler getWriter(OutputStream out)
                        {
                            return getWriterForStream(inConfig, outConfig, executionProperties, writerCacheProvider, out, streamingStatus);
                        }

                        @Override
                        public void setException(Exception e)
                        {
                            reportException(command, e);
                        }
                    });
        }
        catch (IOException e) { throw new MapConfigurationException(e); }
    }

    private void reportException(MapExecutionCommand command, Exception e)
    {
        if (e instanceof XQueryRunException)
        {
            // With no cause, or a cause with no message, the wrapper itself is recorded.
            if (e.getCause() == null || e.getCause().getMessage() == null )
                command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
            else if (e.getCause() instanceof SAXParseException) {
                SAXParseException se = (SAXParseException)e.getCause();
                StatusItem si = command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e.getCause());
                si.setLineNumber(se.getLineNumber());
                si.setColumnNumber(se.getColumnNumber());
                si.setSystemId(se.getSystemId());
                si.addDescription(200, se.getMessage());
            } else
                command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e.getCause());
        }
        else
            command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
    }

    /**
     * Runs this map into a temp file, then the next map from that file into the caller's result.
     * For map A chained to B: A's result is swapped for the temp file; if A's status is not OK it
     * is returned at once and B never runs; otherwise B reads the file, writes the saved results,
     * and B's status items are appended to A's status, which is returned.
     */
    private MapExecutionStatus executeInChain(NextMapConfig nextMapConfig, MapExecutionCommand command)
    throws MapConfigurationException, MapExecutionException {
        MapLocation nextMapLocation = new MapLocation(nextMapConfig.getProjectName(), nextMapConfig.getRelativePath());

        //Put intermediary file on the result of first map and source of second map.
    	//Save results to be passed to second map and to prevent second map to write final result.
        Result finalResult = command.getResult();
        // Saved so the finally block can put them back and executeChainedMap can pass them to the
        // next map.
        Map<String, Result> finalResults = command.getResults();
        File intermediaryFile = intermediaryFile();
        command.setResult(intermediaryResult(intermediaryFile));
        try {
            MapExecutionStatus execStatus = executeSingle(command);
            // An early return still runs the finally block, so the command is restored and the
            // file deleted.
            if (!execStatus.isOK()) return execStatus;

            MapExecutionCommand nextCommand = new MapExecutionCommandImpl(this, nextMapLocation);
            MapExecutionStatus chainedStatus = executeChainedMap(nextCommand, intermediaryFile, finalResult, finalResults);

            execStatus.getStatusItems().addAll(chainedStatus.getStatusItems());
            return execStatus;
        } finally {
            //Restore original command results, and remove the intermediary file
            command.setResult(finalResult);
            // Restored even when a step throws, so the caller's command keeps its original
            // targets; the boolean from delete is ignored.
            command.setResults(finalResults);
            intermediaryFile.delete();
        }
    }

    private MapExecutionStatus executeChainedMap(MapExecutionCommand nextCommand, 
    											 File intermediaryFile,
    											 Result finalResult,
    											 Map<String, Result> finalResults) 
											     throws MapConfigurationException, MapExecutionException {
    	// The next map is set up on every chained run, before its command executes.
    	setUp(nextCommand.getMapLocation());
    	nextCommand.setSource(intermediarySource(intermediaryFile));
    	nextCommand.setResult(finalResult);
    	nextCommand.setResults(finalResults);
    	// This goes through the full dispatch, so a next map that names its own next map extends
    	// the chain one more step.
    	MapExecutionStatus execStatus = execute(nextCommand);  
    	// A no-op in this class.
    	freeExecutionResources(nextCommand);
    	return execStatus;
    }

    /**
     * Gives each run a fresh status with an INFO item 328 that names the map's resource path and
     * execution properties, stores it on the command, and publishes a runtime context built from
     * the location, status, converter, execution properties and database extensions through
     * MapExecutionRuntimeContextManager.
     */
    private void executionProlog(MapExecutionCommand command, XQueryObjectConverter sequenceConverter) {

        MapLocation mapLocation = command.getMapLocation();
        MapExecutionStatus status = new ExecutionStatus();
        StatusItem si = status.addItem(SeverityLevel.INFO, 328);
        si.addDescription(201, Messages.getMessage("MapExecutorImpl.Map",
                mapLocation.getResourcePath(), command.getExecutionProperties()));
        command.setExecutionStatus(status);

        MapExecutionRuntimeContextImpl context = 
        		new MapExecutionRuntimeContextImpl(mapLocation, status, sequenceConverter);
        context.setExecutionProperties(command.getExecutionProperties());
        context.setMapExecutionDatabase(_dbExec);
        // The matching remove happens in executionEpilog.
        MapExecutionRuntimeContextManager.set(context);
    }

    private void executionEpilog(MapExecutionCommand command, long startTime)
    throws MapExecutionException   {
        MapLocation mapLocation = command.getMapLocation();
        if (LOG.isDebugEnabled()) {
            long endTime = System.currentTimeMillis();
            LOG.debug("Execute map {}, ended at {}. Elapse time: {} ms",
                    mapLocation, new Date(), (endTime - startTime));
            LOG.debug("Execution Status {}", command.getExecutionStatus());
        }

        // Removed before the threshold check, so the context is cleared even when the check
        // throws.
        MapExecutionRuntimeContextManager.remove();
        MapExecutionStatus status = command.getExecutionStatus();
        // A null threshold never throws; otherwise a highest severity above it, such as a FATAL
        // item from reportException over a lower threshold, throws with the status text as
        // message.
        if (getExceptionThreshold() != null && status.getHighestSeverityLevel().isGreaterThan(getExceptionThreshold()))
        	throw new MapExecutionException(status.toString());
    }
    
	private StreamResult intermediaryResult(File intermediaryFile)
    		throws MapConfigurationException {
		OutputStream os;
		try {
			// The stream is not closed here; it is handed on inside the StreamResult.
			os = new FileOutputStream(intermediaryFile);
			os = new BufferedOutputStream(os, INTERMEDIARY_FILE_BUFFER_SIZE);
			return new StreamResult(os);
		} catch (FileNotFoundException e) {
			throw new MapConfigurationException(
					Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
		}
	}

	private StreamSource intermediarySource(File intermediaryFile)
    		throws MapConfigurationException {
		InputStream is;
		try {
			is = new FileInputStream(intermediaryFile);
			is = new BufferedInputStream(is, INTERMEDIARY_FILE_BUFFER_SIZE);
			// The file URI becomes the system id, so SAX parse errors raised while reading this
			// source can carry it, and reportException copies it onto the status item.
			return new StreamSource(is, intermediaryFile.toURI().toString());
		} catch (FileNotFoundException e) {
			throw new MapConfigurationException(
					Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
		}
	}

	private File intermediaryFile()
    		throws MapConfigurationException {
		try {
			// Creates a new empty file with a unique name in the default temp directory; the chain
			// deletes it when done.
			Path tempFile = Files.createTempFile(INTERMIDIARY_FILE_NAME, INTERMEDIARY_FILE_PREFIX);
			return tempFile.toFile();
		} catch (IOException e) {
			throw
				new MapConfigurationException(
						Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
		}
	}
	


	/**
	 * Does nothing here; executeChainedMap calls it after each chained run.
	 */
	public void freeExecutionResources(MapExecutionCommand command)
	{
	}

	/**
     * Free all resources
     */
    @Override
    public void cleanUp()
    {
        LOG.debug("Clean up all resources");
        // After this, every map must be set up again before execution, since its executor is gone.
        super.cleanUp();
        _xqueryExecutors.clear();
        _dbExec.close();
    }

    // -------------------- internals -------------------

    private SourceXMLReader getReader(MapExecutionCommand command, IOConfig inConfig, StreamingStatus streamingStatus)
    {
        // A streaming input config wraps only a SingleSourceXMLReader, so a composite reader is
        // not wrapped even when streaming is on.
        SourceXMLReader reader = getGenericReader(command, inConfig);

        if (IOConfigUtils.isStreaming(inConfig) && reader instanceof SingleSourceXMLReader) {
            reader = new StreamingXMLReader(IOConfigUtils.getStreamElemPath(inConfig), (SingleSourceXMLReader)reader, streamingStatus);
        }

        // The error handler is added last, so it covers the streaming wrapper as well.
        return addErrorHandler(reader, command);
    }

    /**
     * Chooses by precedence: an explicit single source, then explicit sources, then a config with
     * more than one element config, which is read as composite from its own locations; otherwise a
     * single reader from the config.
     */
    private SourceXMLReader getGenericReader(MapExecutionCommand command, IOConfig inConfig)
    {
        IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getMapLocation());
        ClassLoader cl = getFactoryClassLoader();

        if (command.getSource() != null)
            return new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, command.getSource());
        else if (command.getSources() != null)
        	return new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, command.getSources());
        else if (inConfig.getElementIOConfigs().size() > 1)
        	return new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);
        else
            return new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);
    }

    /**
     * Streaming is decided by the input config, while the stream element path comes from the
     * output config.
     */
    protected ContentHandler getWriter(MapExecutionCommand command, IOConfig inConfig, IOConfig outConfig, StreamingStatus streamingStatus)
    {
        ContentHandler writer = getGenericWriter(command, outConfig);

        if (IOConfigUtils.isStreaming(inConfig)) {
            return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
        } else {
            return writer;
        }
    }

    /**
     * For multi output, a results map wins over a single result, and with neither the writer
     * targets what the config defines; for single output, only the single result is used, and any
     * results map is ignored.
     */
    private ContentHandler getGenericWriter(MapExecutionCommand command, IOConfig outConfig)
    {
        ClassLoader cl = getFactoryClassLoader();
        IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getMapLocation());
        if (IOConfigUtils.isMulti(outConfig))
        	if (command.getResults() == null)
        		if (command.getResult() == null)
        			return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl);
        		else
        			return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl, command.getResult());
			else
				return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl, command.getResults());
		else
    		if (command.getResult() == null)
    			return new SingleSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl);
    		else
    			return new SingleSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl, command.getResult());
    }

    private ContentHandler getWriterForStream(final IOConfig inConfig, final IOConfig outConfig,
            final Map<String, Object> executionProperties, final IOConfigCacheProvider cacheProvider, final OutputStream out, StreamingStatus streamingStatus) {
        ContentHandler writer = getGenericWriterForStream(outConfig, executionProperties, cacheProvider, out);

        if (IOConfigUtils.isStreaming(inConfig)) {
            return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
        } else {
            return writer;
        }
    }


    private ContentHandler getGenericWriterForStream(final IOConfig outConfig,
            final Map<String, Object> executionProperties, final IOConfigCacheProvider cacheProvider, final OutputStream out) {
        // Always a single writer on the given stream, even when the output config is multi.
        return new SingleSaxWriter(outConfig, executionProperties, cacheProvider, getFactoryClassLoader(), new StreamResult(out));
    }

    @Override
    public MapExecutor self()
    {
    	return this;
    }

    @Override
    public MapExecutor createNew() {
        // Returns a new executor with an empty registry and fresh database extensions; no setup is
        // carried over.
        return new MapExecutorImpl();
    }

}
