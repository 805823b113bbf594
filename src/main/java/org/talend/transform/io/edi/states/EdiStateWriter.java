package org.talend.transform.io.edi.states;

import org.apache.avro.Schema.Field;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiDelimiters;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Base writer notified about start, end and values of a single EDI state
 */
public abstract class EdiStateWriter {
    /**
     * Reference to configuration
     */
    protected EdiConfiguration _configuration;

    /**
     * Reference to final results holder
     */
    protected EdiResultHandler _resultHandler;

    /**
     * every state writer starts from 1
     */
    protected static final int START_SEQNO = 1;

    public EdiStateWriter(EdiConfiguration configuration, EdiResultHandler resultHandler) {
        _configuration = configuration;
        _resultHandler = resultHandler;
    }

    /**
     * @return delimeters (if have)
     */
    protected EdiDelimiters getEdiDelimiters() {
        if (_configuration instanceof EdiDelimiters) {
            return (EdiDelimiters) _configuration;
        }
        return null;
    }

    /**
     * predefine state writer for particular run
     */
    public abstract void initialize();

    /**
     * notifies that new state is started
     * 
     * @param recInfo
     * @param state
     * @param sequenceNo
     * @throws Exception
     */
    public abstract void startState(Field recInfo, SegmentState state, int sequenceNo) throws Exception;

    /**
     * notifies that new state is ending
     * 
     * @param recInfo
     * @param state
     * @param sequenceNo
     * @throws Exception
     */
    public abstract void endState(Field recInfo, SegmentState state, int sequenceNo) throws Exception;

    /**
     * notifies new trading element value is available
     * 
     * @param value
     * @throws Exception
     */
    public abstract void writeValue(String value) throws Exception;

    /**
     * gets delimiter for state, when available
     * 
     * @param state
     * @return delimiter character by state passed
     */
    protected char getDelimiter(SegmentState state) {
        EdiDelimiters ediDelimiters = getEdiDelimiters();
        if (ediDelimiters == null) {
            return (char) 0;
        }

        switch (state) {
        case SEGMENT:
            return ediDelimiters.getSegmentTerminator();

        case ELEMENT:
            return ediDelimiters.getElementSeparator();

        case COMPONENT:
            return ediDelimiters.getComponentSeparator();

        default:
            return (char) 0;
        }
    }

    /**
     * @return char that is repetition separator
     */
    protected char getRepetitionSeparator() {
        EdiDelimiters ediDelimiters = getEdiDelimiters();
        if (ediDelimiters == null) {
            return (char) 0;
        }
        return ediDelimiters.getRepetitionSeparator();
    }

    protected static String createDelimiters(char delimiter, int delimiterCount) {
        StringBuffer sb = new StringBuffer();

        if (delimiter != (char) 0) {
            for (int i = 0; i < delimiterCount; i++) {
                sb.append(delimiter);
            }
        }

        return sb.toString();
    }

}
