/*
 * Runs a structure conversion for one command by streaming SAX events from a reader built on the
 * input configuration into a writer chain built on the output configuration. convert drives the
 * order: convertProlog puts a fresh status on the command, the reader and writer are chosen from
 * the command's source, result and IO configs, parse pushes the events through, and convertEpilog
 * logs timing and may throw when the recorded severity passes the threshold. Failures during the
 * run are caught and recorded in the command's status by reportException. The command is the
 * shared state, read or written at every step.
 */
package org.talend.transform.runtime.lib;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.CompositeSaxReader;
import org.talend.transform.io.CompositeSaxWriter;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StructConfigurationException;
import org.talend.transform.runtime.common.StructConversionCommand;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructConverter;
import org.talend.transform.runtime.common.StructLocation;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;

public class StructConverterImpl extends ExecutorBase<StructConverter, StructConverterConfig> implements StructConverter {

    private final static Logger LOG = LoggerFactory.getLogger(StructConverterImpl.class);

    /**
     * Logs a greeting message carrying the version reported by getVersion when the converter is
     * created.
     */
    public StructConverterImpl() {
        LOG.info(Messages.getMessage("StructConverterImpl.Greetings", getVersion()));
    }

    // Executor Interface
    @Override
    public StructConverter setUp(String structInstanceId, StructLocation structLocation, String sourceRepName, String sourceAvroSchema,
            String resultRepName, String resultAvroSchema) throws StructConfigurationException {
        // Sets up against the rep-to-rep location built from the base location and the two rep
        // names.
        return setUp(getRepToRepStructLocation(structLocation, sourceRepName, resultRepName));
    }

    protected StructConverter setUp(String structInstanceId, StructLocation structLocation) throws StructConfigurationException {
        // Setup is delegated to the base class with the location unchanged, then the instance is
        // returned for chaining.
        super.setUp(structLocation);
        return self();
    }

    @Override
    public StructConversionCommand createStructConversionCommand(StructLocation structLocation, String sourceRepName,
            String resultRepName) {
        // The command keeps both the derived rep-to-rep location and the rep names it was built
        // from.
        return new StructConversionCommandImpl(this,
                getRepToRepStructLocation(structLocation, sourceRepName, resultRepName), sourceRepName, resultRepName);
    }

    protected StructConversionCommand createStructConversionCommand(StructLocation structLocation) {
        // Builds a command on the location as given, with both rep names left null.
        return new StructConversionCommandImpl(this, structLocation, null, null);
    }

    /**
     * Keeps the project name and version of the given location and replaces only its path with the
     * rep-to-rep path built from the base path and the two rep names.
     */
    private StructLocation getRepToRepStructLocation(StructLocation structLocation, String sourceRepName, String resultRepName) {
        String repToRepstructPath = StructConverter.getRepToRepStructPath(structLocation.getPath(), sourceRepName,
                resultRepName);
        return new StructLocation(structLocation.getProjectName(), repToRepstructPath, structLocation.getVersion());
    }

    @Override
    public StructConverterConfig createExecutorConfig(ClassLoader cl, ResourceLocation resourceLocation) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Set up structure: {}", resourceLocation);
        }

        // The config is built from the class loader plus the project name and path of the resource
        // location.
        StructConverterConfig config = new StructConverterConfig(cl, resourceLocation.getProjectName(),
                resourceLocation.getPath());

        if (LOG.isDebugEnabled()) {
            LOG.debug("{}", config.toString());
        }
        return config;
    }

    public StructConversionStatus convert(StructConversionCommand command) {

        StructLocation structLocation = command.getStructLocation();

        final long startTime = System.currentTimeMillis();
        // Must run before the try block, because reportException and convertEpilog both read the
        // status this installs on the command.
        convertProlog(command);

        try {
            // get input configuration
            SourceXMLReader reader = getReader(command, getInConfig(structLocation));

            // Set the runtime properties
            setReaderParams(command, reader);

            // set output configuration
            reader.setContentHandler(getWriter(command, getOutConfig(structLocation)));

            // process the request
            reader.parse();

        } catch (Exception e) {
            // Any exception becomes a FATAL item in the command's status instead of leaving this
            // method, so a failed run still returns a status unless the epilog throws.
            reportException(command, e);
        } finally {
            // Runs on success and failure alike; an exception it throws replaces the normal
            // return.
            convertEpilog(command, startTime);
        }

        return command.getExecutionStatus();
    }

    public void freeConversionResources(StructConversionCommand command) {

    }

    /**
     * Each call replaces any status already on the command, so a command run twice carries only
     * the items of its latest run, starting with this INFO item that names the resource path and
     * execution properties.
     */
    private void convertProlog(StructConversionCommand command) {
        StructLocation structLocation = command.getStructLocation();

        ExecutionStatus status = new ExecutionStatus();
        StatusItem si = status.addItem(SeverityLevel.INFO, 351);
        si.addDescription(201, Messages.getMessage("MapExecutorImpl.Map", structLocation.getResourcePath(),
                command.getExecutionProperties()));

        command.setExecutionStatus(status);
    }

    private void convertEpilog(StructConversionCommand command, long startTime) {
        StructLocation structLocation = command.getStructLocation();

        if (LOG.isDebugEnabled()) {
            // only compute the log arguments when debug logging is enabled
            long endTime = System.currentTimeMillis();
            LOG.debug("Convert Structure {}, ended at {}. Elapse time: {} ms",
                    new Object[] { structLocation, new Date(), endTime - startTime });
            LOG.debug("Execution Status {}", command.getExecutionStatus());
        }

        StructConversionStatus status = command.getExecutionStatus();
        // A null threshold turns this check off; otherwise, if a FATAL item was recorded and FATAL
        // is greater than the threshold, the whole status text goes out in a
        // MapExecutionException.
        if (getExceptionThreshold() != null && status.getHighestSeverityLevel().isGreaterThan(getExceptionThreshold()))
            throw new MapExecutionException(status.toString());
    }

    /**
     * A SAXParseException keeps its position: the item takes the underlying cause when there is
     * one, else the exception itself, and copies line, column and system id plus the parse
     * message.
     */
    private void reportException(StructConversionCommand command, Exception e) {
        if (e instanceof SAXParseException) {
            SAXParseException se = (SAXParseException) e;
            StatusItem si = command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202,
                    se.getCause() == null ? se : se.getCause());
            si.setLineNumber(se.getLineNumber());
            si.setColumnNumber(se.getColumnNumber());
            si.setSystemId(se.getSystemId());
            si.addDescription(200, se.getMessage());
        } else {
            // For other exceptions the cause is preferred only when it carries a message; a
            // wrapper whose cause has a null message is recorded as itself.
            if (e.getCause() != null && e.getCause().getMessage() != null)
                command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e.getCause());
            else
                command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
        }
    }

    protected SourceXMLReader getReader(StructConversionCommand command, IOConfig inConfig) {
        // The reader is passed through addErrorHandler with the command, and whatever that returns
        // is the reader used.
        SourceXMLReader reader = getGenericReader(command, inConfig);
        // set error handler
        return addErrorHandler(reader, command);
    }

    protected ContentHandler getWriter(StructConversionCommand command, IOConfig outConfig) {
        // Events reach CharactersBufferFilter first, then RepNamespaceFilter, then the generic
        // writer, so changing the nesting changes the order they see each event.
        ContentHandler writer = new CharactersBufferFilter(new RepNamespaceFilter(getGenericWriter(command, outConfig)));
        return writer;
    }

    private SourceXMLReader getGenericReader(StructConversionCommand command, IOConfig inConfig) {
        IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getStructLocation());
        ClassLoader cl = getFactoryClassLoader();
        // A source set on the command always wins and gives a SingleSaxReader over it, whatever
        // the input config holds.
        if (command.getSource() != null) {
            return new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, command.getSource());
        }

        // Only more than one element config selects the composite reader; zero or one falls
        // through to the single reader.
        if (inConfig.getElementIOConfigs().size() > 1) {
            return new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);
        } else {
            return new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);
        }
    }

    private ContentHandler getGenericWriter(StructConversionCommand command, IOConfig outConfig) {
        ClassLoader cl = getFactoryClassLoader();
        IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getStructLocation());
        // The writer type follows IOConfigUtils.isMulti; within each branch the command's result
        // is handed over only when it is non-null.
        if (IOConfigUtils.isMulti(outConfig)) {
            if (command.getResult() == null) {
                return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl);
            } else {
                return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl,
                        command.getResult());
            }
        } else {
            if (command.getResult() == null) {
                return new SingleSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl);
            } else {
                return new SingleSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl,
                        command.getResult());
            }
        }
    }

    @Override
    public StructConverter self() {
        return this;
    }

}
