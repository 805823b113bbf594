/*
 * Turns HL7 v2 ER7 text into SAX events shaped by a configured element tree. `parse` opens the
 * document, decodes the input with the configured encoding and feeds it to an ER7 parser, whose
 * callbacks go to an inner handler. That handler maps each segment to a `Segment` from a lookup
 * built on the root element, and each field, component and subcomponent to the next child of the
 * innermost open node, kept on a stack of node states. Loop elements are opened and closed through
 * a loop stack as segments move between groups. Every element and character event passes through
 * an order handler that reorders or discards out-of-order segments, and problems are collected as
 * status messages rather than thrown.
 */
package org.talend.transform.io.hl7v2;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.hl7v2.parser.Hl7v2Parser;
import org.talend.transform.io.hl7v2.parser.Hl7v2ParserHandler;
import org.talend.transform.io.hl7v2.parser.er7.Hl7v2Er7Parser;
import org.talend.transform.runtime.common.SeverityLevel;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * generate SAX events for the loops, segments, fields within HL7 message
 */
public class Hl7v2SaxReader extends AbstractSaxReader {

    /**
     * HL7 level of an open node; an end callback pops a node state only when this type matches,
     * and a parent's type selects the warning text used for its excess children.
     */
    public static enum Hl7v2ElementType {
        SEGMENT,
        FIELD,
        COMPONENT,
        SUBCOMPONENT
    }

    private static final Logger _log = LoggerFactory.getLogger(Hl7v2SaxReader.class);

    /**
     * Namespace URI given to every emitted element; prolog binds it to `_namespacePrefix` before
     * any element event.
     */
    public static final String REP_NAMESPACE_HL7V2 = "urn:oaklandsw:rep:hl7v2";
    private final Hl7v2ElemNode _rootElem;
    protected String _namespacePrefix;

    private final Hl7v2Parser _parser;
    /**
     * Parser position of the most recently started segment, field, component or subcomponent; used
     * for the column and in debug logs.
     */
    private long _offset;
    /**
     * Parser position where the current segment began; a child's column is its offset minus this
     * plus one, so a field at 104 in a segment at 100 gets column 5.
     */
    private long _currentSegmentOffset = 0;
    /**
     * Loops currently open, innermost on top; `pushLoop` emits a loop start and `popLoop` a loop
     * end, so this stack mirrors the open group elements.
     */
    private Stack<Loop> _loopStack;
    private SegmentLookup _segLookup;
    /**
     * Last segment started; it stays null until the first MSH, which is how segments before any
     * message are detected.
     */
    private Segment _curSeg; // current Segment
    private SegmentOrderHandler _orderHandler;
    /**
     * Nodes already warned about, so each exhausted-parent or out-of-order warning is recorded
     * once per node in a parse; prolog replaces it on each parse.
     */
    private Set<Hl7v2ElemNode> _warningNodes;
    private Schema _avroSchema;

    private Hl7v2RepConfiguration _config;

    // Used to implement source locator "get current line number"
    private int _currentLine;
    /**
     * `_currentLine` counts segments (it is incremented at each segment start), and `_currentCol`
     * is the position inside that segment; both are appended to every message.
     */
    private int _currentCol;
    /**
     * Passed to the order handler; when none is set, prolog supplies an anonymous default.
     */
    private Hl7v2SaxLocator _locator;

    /**
     * The ER7 parser and the root element from the configuration are fixed per instance; the
     * namespace prefix defaults to empty.
     */
    public Hl7v2SaxReader(final Schema avroSchema, final Hl7v2RepConfiguration config) {
        _avroSchema = avroSchema;
        _config = config;
        _parser = new Hl7v2Er7Parser();
        _rootElem = config.getRootElem();
        _namespacePrefix = "";
    }

    public Hl7v2SaxReader(final Schema avroSchema, final Hl7v2RepConfiguration config, final String namespacePrefix) {
        this(avroSchema, config);
        _namespacePrefix = namespacePrefix;
    }

    /**
     * Takes effect at the next parse, when prolog hands it to the newly created order handler.
     */
    public void setLocator(Hl7v2SaxLocator locator) {
        _locator = locator;
    }

    /**
     * Document and parent-element starts are emitted before any HL7 content, and their ends after
     * epilog has closed every loop, so the HL7 elements nest inside them.
     */
    @Override
    public void parse(final Source input) throws IOException, SAXException {
        _log.debug("Parsing " + _avroSchema.getName() + "records started"); //$NON-NLS-1$ //$NON-NLS-2$
        final long startTime = System.currentTimeMillis();
        startDocument();
        startParentElements();
        parseSource(Hl7v2Utils.getReader(input, _config.getEncoding()));
        endParentElements();
        endDocument();
        final long endTime = System.currentTimeMillis();
        _log.debug("Parsing " + _avroSchema.getName() + "records end. Duration " //$NON-NLS-1$ //$NON-NLS-2$
                + (endTime - startTime) + "ms"); //$NON-NLS-1$
    }

    /**
     * Prolog must run before the parser's first callback, because the handler uses the lookup,
     * stacks and order handler it creates.
     */
    private void parseSource(Reader reader) throws IOException, SAXException {
        prolog();
        _parser.read(reader, new Hl7v2ParserHandlerImpl());
        epilog();
    }

    /**
     * Rebuilds all per-parse state, so one reader can parse several sources in turn.
     */
    private void prolog() throws SAXException {
        _segLookup = new SegmentLookup(_rootElem);
        _loopStack = new Stack<>();
        _warningNodes = new HashSet<>();
        if (_locator == null)
        	_locator = new Hl7v2SaxLocator() {};
        // The reorder handler receives out-of-order segments and places them by their order paths;
        // the discard handler is used when reordering is off.
        _orderHandler = _config.isReorderOutOfOrderSegments()
                ? new SegmentOrderReorderHandler(_contentHandler, _locator)
                : new SegmentOrderDiscardHandler(_contentHandler, _locator);
        _contentHandler.startPrefixMapping(_namespacePrefix, REP_NAMESPACE_HL7V2);
    }

    /**
     * Remaining loops are closed first, so their end events go through the order handler before it
     * commits the buffered output of the last message; the prefix mapping is ended last, mirroring
     * prolog.
     */
    private void epilog() throws SAXException {
        while (_loopStack.size() > 0) {
            popLoop();
        }
        if (_orderHandler.isInFlight())
            _orderHandler.commit();
        _contentHandler.endPrefixMapping(_namespacePrefix);
    }

    /**
     * Receives the ER7 parser's callbacks. `_startedSegmentNodes` holds the open segment and its
     * open field, component and subcomponent states. Start callbacks push a state only when a
     * schema node is found, and end callbacks pop only when the top has the same type, so dropped
     * starts and their ends stay balanced.
     */
    private class Hl7v2ParserHandlerImpl implements Hl7v2ParserHandler {
        Stack<ElemNodeState> _startedSegmentNodes = new Stack<ElemNodeState>();

        @Override
        public void startSegment(String segmentName, long pos) {
            _offset = pos;
            _currentSegmentOffset = _offset;
            startSegmentNode(segmentName);
        }

        /**
         * `repeatsLast` reuses the parent's current child instead of advancing, so a repeated
         * field maps to the same schema node as the previous occurrence.
         */
        @Override
        public void startField(long pos, boolean repeatsLast) {
            _offset = pos;
            startInfraSegmentNode(Hl7v2ElementType.FIELD, repeatsLast);
        }
        
        @Override
        public void startComponent(long pos) {
            _offset = pos;
            startInfraSegmentNode(Hl7v2ElementType.COMPONENT, false);
        }
        
        @Override
        public void startSubComponent(long pos) {
            _offset = pos;
            startInfraSegmentNode(Hl7v2ElementType.SUBCOMPONENT, false);
        }

        /**
         * Text is dropped when no node is open or the innermost parent has run out of children;
         * otherwise it goes to the innermost open node.
         */
        @Override
        public void characters(char[] ch, int start, int length, int parsedLength) {
            if (ignoreChildrenEvents()) {
                return;
            }
            charsToNode(ch, start, length, parsedLength, getCurrentNode());
        }

        @Override
        public void endSubComponent() {
            endStartedNode(Hl7v2ElementType.SUBCOMPONENT);
        }

        @Override
        public void endComponent() {
            endStartedNode(Hl7v2ElementType.COMPONENT);
        }

        @Override
        public void endField() {
            endStartedNode(Hl7v2ElementType.FIELD);
        }

        @Override
        public void endSegment() {
            endStartedNode(Hl7v2ElementType.SEGMENT);
        }

        /**
         * Each segment counts as one line, and its column restarts at 1. Missing mandatory
         * segments are checked against the previous segment before anything else. An unmatched or
         * premature segment pushes no state, so its fields are dropped and its `endSegment` call
         * finds no segment state to pop.
         */
        private void startSegmentNode(String segmentName) {
            // reset position qualifiers
            _currentLine++;
            _currentCol = 1;

            // handles missing mandatory segments
            String missingSegs[] = _segLookup.getMissingMandatorySegments(_segLookup.getRootLoop(), _curSeg, segmentName);
            if (missingSegs.length > 0) {
                reportWarning(_rootElem, 
                              getErrorMsg(missingSegs.length == 1 ? "Hl7v2SaxReader.Hl7v2Reader_missingMandatorySegment" //$NON-NLS-1$
                                                                      : "Hl7v2SaxReader.Hl7v2Reader_missingMandatorySegments", //$NON-NLS-1$
                                          String.join(", ", missingSegs), segmentName)); //$NON-NLS-1$
            }

            // fast forward when encountered MSH segment, assume this is a new message
            if ("MSH".equals(segmentName)) { //$NON-NLS-1$
                // MSH starts a new message: the previous message's buffered output is committed,
                // all open loops are closed and only the root loop is reopened, then the first MSH
                // definition is used.
                initOrderHandler();
                initLoopStack();
                startSegmentNode(_segLookup.findFirst("MSH")); //$NON-NLS-1$
                return;
            }

            // a segment before the first MSH is in no message
            if (_curSeg == null) {
                reportWarning(_rootElem, getErrorMsg("Hl7v2SaxReader.Hl7v2Reader_segmentBeforeMessage", segmentName)); //$NON-NLS-1$
                return;
            }

            // The lookup is relative to the current segment, so the same name can resolve to
            // different definitions depending on where the message currently is.
            Segment newSeg = _segLookup.lookup(segmentName, _curSeg);
            if (newSeg == null) {
                reportWarning(_rootElem, getErrorMsg("Hl7v2SaxReader.Hl7v2Reader_unknownSegment", segmentName, _rootElem.getName())); //$NON-NLS-1$
                return;
            }

            // Loops are adjusted before the segment starts, so its start event nests inside the
            // right loop elements.
            setParentLoop(_curSeg, newSeg);
            startSegmentNode(newSeg);
        }

        /**
         * A `ParentNodeState` over the segment's children lets fields map to schema nodes by
         * position. `_curSeg` is updated after the start event, which `endStartedNode` later
         * checks by name.
         */
        private void startSegmentNode(Segment segment) {
            ElemNodeState elemNodeState = new ParentNodeState(segment.getElemNode(), Hl7v2ElementType.SEGMENT);
            _startedSegmentNodes.push(elemNodeState);
            Hl7v2SaxReader.this.startSegment(segment);
            _curSeg = segment;
        }

        /**
         * A group-container child gets a parent state, so its components map to its own children.
         * A leaf gets a plain state, so `getNextChildNode` returns null for anything under it and
         * nothing is pushed.
         */
        private void startInfraSegmentNode(Hl7v2ElementType type, boolean repeatsLast) {
            if (ignoreChildrenEvents()) {
                return;
            }
            Hl7v2ElemNode elemNode = repeatsLast ? getCurrentChildNode() : getNextChildNode();
            if (elemNode == null)
                return;

            // Column of this element within its segment, e.g. offset 112 in a segment starting at
            // 100 gives 13.
            _currentCol = (int) (_offset - _currentSegmentOffset) + 1;
            ElemNodeState elemNodeState = elemNode.isGroupContainer() ? new ParentNodeState(elemNode, type) : new ElemNodeState(
                                                                                                                                elemNode,
                                                                                                                                type);
            _startedSegmentNodes.push(elemNodeState);
            startInfraSegment(elemNode.getLocalName());
        }

        /**
         * A container node without values cannot hold text, so the text is wrapped in its first
         * child's start and end events, recursing until a value-holding node is reached. The
         * column advances by `parsedLength`, the input consumed, not by the emitted length.
         */
        private void charsToNode(char[] ch, int start, int length, int parsedLength, Hl7v2ElemNode currentNode) {
            // Elements/Groups on hier < 4 could be containers. 
        	// skip over container nodes without value
            if (currentNode.isGroupContainer() && !currentNode.containsValues()) {
                Hl7v2ElemNode innerNode = currentNode.getChildAt(0);
                startInfraSegment(innerNode.getLocalName());
                charsToNode(ch, start, length, parsedLength, innerNode);
                endInfraSegment(innerNode.getLocalName());
            } else {
                _currentCol += parsedLength;
                charsInfraSegment(ch, start, length, currentNode.getLocalName());
            }
        }

        /**
         * Returns null when the top state is not a parent or its children are used up; the second
         * case marks it exhausted.
         */
        private Hl7v2ElemNode getNextChildNode() {
            ElemNodeState elemNodeState = _startedSegmentNodes.peek();
            return elemNodeState instanceof ParentNodeState ? ((ParentNodeState) elemNodeState).getNextChild() : null;
        }

        /**
         * Precondition: `getNextChild` has been called on this state at least once, since the
         * index starts at -1.
         */
        private Hl7v2ElemNode getCurrentChildNode() {
            ElemNodeState elemNodeState = _startedSegmentNodes.peek();
            return elemNodeState instanceof ParentNodeState ? ((ParentNodeState) elemNodeState).getCurrentChild() : null;
        }

        /**
         * Callers first check `ignoreChildrenEvents`, which returns true on an empty stack, so
         * `peek` is not reached empty from `characters`.
         */
        private Hl7v2ElemNode getCurrentNode() {
            ElemNodeState elemNodeState = _startedSegmentNodes.peek();
            return elemNodeState.elemNode;
        }

        /**
         * An end whose start was dropped finds a different type on top and pops nothing. A segment
         * end must name the segment last started; any other state is treated as impossible and
         * throws.
         */
        private void endStartedNode(Hl7v2ElementType type) {
            if (_startedSegmentNodes.isEmpty()) {
                return;
            }

            ElemNodeState lastStartedNode = _startedSegmentNodes.peek();
            if (lastStartedNode.getHl7v2Type() == type) {
                _startedSegmentNodes.pop();
                String name = lastStartedNode.getName();
                if (type == Hl7v2ElementType.SEGMENT) {
                    if (_curSeg != null && _curSeg.getElemNode().getName().equals(name))
                        Hl7v2SaxReader.this.endSegment(_curSeg);
                    else
                        throw new IllegalStateException(); // should not happen
                } else {
                    endInfraSegment(name);
                }
            }
        }

        /**
         * Warns on the first event after a parent runs out of children. For a segment with 3
         * defined fields, the 4th field's start advances the index to 3 and marks it exhausted;
         * its text then triggers the excess-field warning with count 3. The warning is recorded
         * once per node, and the event is dropped.
         */
        private boolean ignoreChildrenEvents() {
            if (_startedSegmentNodes.isEmpty()) {
                return true;
            }

            ElemNodeState lastStartedParent = _startedSegmentNodes.peek();
            if (lastStartedParent instanceof ParentNodeState) {
                ParentNodeState state = (ParentNodeState) lastStartedParent;
                if (state.isExhausted()) {
                    if (!_warningNodes.contains(state.elemNode)) {
                        reportWarning(state.elemNode,
                                      getErrorMsg(EXHAUSTED_MSGS.get(state.getHl7v2Type()), state.currentChildIndex,
                                                  state.getName()));
                        _warningNodes.add(state.elemNode);
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Pairs a schema node with the HL7 level it was opened as; the level is what end callbacks
     * match on.
     */
    private class ElemNodeState {
        final Hl7v2ElemNode elemNode;
        final Hl7v2ElementType hl7v2Type;

        public ElemNodeState(Hl7v2ElemNode elemNode, Hl7v2ElementType hl7v2Type) {
            this.elemNode = elemNode;
            this.hl7v2Type = hl7v2Type;
        }

        public String getName() {
            return elemNode.getName();
        }

        public Hl7v2ElementType getHl7v2Type() {
            return hl7v2Type;
        }
    }

    /**
     * Cursor over a node's children, positioned before the first child (-1) until `getNextChild`
     * advances it.
     */
    private class ParentNodeState extends ElemNodeState {
        final List<Hl7v2ElemNode> children;
        int currentChildIndex;
        boolean exhausted;

        public ParentNodeState(Hl7v2ElemNode elemNode, Hl7v2ElementType hl7v2Type) {
            super(elemNode, hl7v2Type);
            children = elemNode.getChildren();
            currentChildIndex = -1;
            exhausted = false;
        }

        /**
         * Once past the last child, the state stays exhausted and keeps returning null.
         */
        public Hl7v2ElemNode getNextChild() {
            if (exhausted) {
                return null;
            }
            currentChildIndex++;
            if (currentChildIndex >= children.size()) {
                exhausted = true;
                return null;
            }
            return children.get(currentChildIndex);
        }

        public Hl7v2ElemNode getCurrentChild() {
            return children.get(currentChildIndex);
        }

        public boolean isExhausted() {
            return exhausted;
        }
    }

    /**
     * For a different segment, the parent loops are compared through their common ancestor.
     * `pathCur` gives how many loops to close, and `pathNew` gives the loops to open. A backward
     * move is reported as out of order when the segment has not occurred yet or sits directly in
     * the root loop; otherwise both paths are adjusted by `findCommonRepeatingAncestor`.
     */
    private boolean setParentLoop(Segment curSeg, Segment newSeg) {
        // set loops to newSeg parent groups
        boolean inOrder = true; // in order unless determined otherwise
        if (!curSeg.equals(newSeg)) {
            Stack<Loop> pathCur = new Stack<Loop>();
            Stack<Loop> pathNew = new Stack<Loop>();
            Loop common = curSeg.getParent().findCommonAncestor(newSeg.getParent(), pathCur, pathNew);
            if (newSeg.getOrder() < curSeg.getOrder()) {
                if ((newSeg.getOccurs() == 0) || newSeg.getParent().equals(_segLookup.getRootLoop())) {
                    // segment not seen yet, or its parent is the root loop: report it as out of order
                    if (!_warningNodes.contains(newSeg.getElemNode())) {
                        reportWarning(newSeg.getElemNode(),
                                      getErrorMsg(OUTOFORDER_MSGS.get(Hl7v2ElementType.SEGMENT), newSeg.toString(), curSeg.toString()));
                        _warningNodes.add(newSeg.getElemNode());
                    }
                    inOrder = false;
                } else {
                    common.findCommonRepeatingAncestor(pathCur, pathNew);
                }
            }
            // close the loops of the current path, then open those leading to the new segment
            while (!pathCur.isEmpty()) {
                popLoop();
                pathCur.pop();
            }
            // Loops are opened in pop order, so the top of `pathNew` becomes the outermost of the
            // loops opened here.
            while (!pathNew.isEmpty()) {
                pushLoop(pathNew.pop());
            }
        } else { // cur and new segments are the same
            // The same segment again means a repetition rather than a move.
            setNextIteration(curSeg);
        }
        return inOrder;
    }

    /**
     * Climbs from the segment while the current level cannot iterate, closing one loop per level,
     * then reopens them in reverse. A repeatable segment closes nothing. A non-repeatable segment
     * in a repeating loop closes and reopens that loop, emitting a new iteration and raising its
     * occurs count.
     */
    private void setNextIteration(SegmentOrLoop seg) {
        Stack<Loop> path = new Stack<Loop>();
        SegmentOrLoop parent = seg;
        while (!parent.canIter() && (parent = parent.getParent()) != null) {
            path.push(popLoop());
        }

        while (!path.isEmpty()) {
            pushLoop(path.pop());
        }
    }

    /**
     * Starts a message from a known state: every open loop is ended, then only the root loop is
     * open.
     */
    private void initLoopStack() {
        while (_loopStack.size() > 0) {
            popLoop(); // flush loop stack
        }

        pushLoop(_segLookup.getRootLoop());
    }

    /**
     * Line and column are restored around `commit`, so the new message's `begin` gets the line of
     * its MSH. The parser callbacks declare no checked exceptions, so `SAXException` is rethrown
     * unchecked here and in the emitting methods below.
     */
    private void initOrderHandler() {
        try {
            int saveLine = _currentLine;
            int saveCol = _currentCol;
            if (_orderHandler.isInFlight())
                _orderHandler.commit();
            _currentLine = saveLine;
            _currentCol = saveCol;
            _orderHandler.begin(_currentLine);
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    private void pushLoop(Loop loop) {
        _loopStack.push(loop);
        startLoop(loop);
    }

    private Loop popLoop() {
        Loop loop = _loopStack.pop();
        endLoop(loop);
        return loop;
    }

    /**
     * Occurs is incremented before the event, so a loop's first opening counts 1. The start order
     * path lets the order handler place the loop.
     */
    private void startLoop(SegmentOrLoop loop) {
        try {
            loop.setOccurs(loop.getOccurs() + 1);
            _orderHandler.startLoop(getURI(), loop.getName(), getQName(loop.getName()), getAttrs(),
                                    _currentLine, _currentCol, loop.getStartOrderPath());
            if (_log.isDebugEnabled() && _log.isDebugEnabled()) {
                _log.debug("Started loop " + loop.toString() + ". At offset=" + _offset);
            }
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    /**
     * Occurs is counted here too, and `setParentLoop` uses it to tell segments not yet seen; the
     * element node's name is the emitted local name.
     */
    private void startSegment(SegmentOrLoop segment) {
        try {
            segment.setOccurs(segment.getOccurs() + 1);
            String localName = segment.getElemNode().getName();
            _orderHandler.startSegment(getURI(), localName, getQName(localName), getAttrs(),
                                       _currentLine, _currentCol, segment.getStartOrderPath());
            if (_log.isDebugEnabled()) {
                _log.debug("Started segment " + segment.toString() + ". At offset=" + _offset);
            }
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    /**
     * Fields, components and subcomponents carry no order path, since their order within a segment
     * is positional.
     */
    private void startInfraSegment(String localname) {
        try {
            _orderHandler.startInfraSegment(getURI(), localname, getQName(localname), getAttrs(), _currentLine, _currentCol);
            if (_log.isDebugEnabled()) {
                _log.debug("Started " + localname + ". At offset=" + _offset);
            }
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    /**
     * Text goes through the order handler with the current line and column, so buffered output
     * keeps its position.
     */
    private void charsInfraSegment(char[] ch, int start, int length, String localname) {
        try {
            _orderHandler.charsInfraSegment(ch, start, length, _currentLine, _currentCol);
            if (_log.isDebugEnabled()) {
                _log.debug("        " + localname + " value=" + new String(ch, start, length));
            }
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    /**
     * The end order path accompanies the loop end so the order handler can match it with its
     * start.
     */
    private void endLoop(SegmentOrLoop loop) {
        try {
            _orderHandler.endLoop(getURI(), loop.getName(), getQName(loop.getName()), loop.getEndOrderPath());
            if (_log.isDebugEnabled()) {
                _log.debug("Ended loop " + loop.toString());
            }
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    private void endSegment(SegmentOrLoop segment) {
        try {
            _orderHandler.endSegment(getURI(), segment.getName(), getQName(segment.getName()), segment.getEndOrderPath());
            if (_log.isDebugEnabled()) {
                _log.debug("Ended segment " + segment.toString());
            }
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    private void endInfraSegment(String localname) {
        try {
            _orderHandler.endInfraSegment(getURI(), localname, getQName(localname));
            if (_log.isDebugEnabled()) {
                _log.debug("Ended " + localname);
            }
        } catch (SAXException e) {
            // throw up the stack as unchecked
            throw new RuntimeException(e);
        }
    }

    /**
     * Qualified names are the prefix, a colon and the local name.
     */
    private String getQName(String localname) {
        return _namespacePrefix + ":" + localname; //$NON-NLS-1$
    }

    private String getURI() {
        return REP_NAMESPACE_HL7V2;
    }

    /**
     * One shared empty attributes instance serves every element.
     */
    private Attributes getAttrs() {
        return EMPTY_ATTR;
    }
    
    /**
     * Status messages in the order reported; prolog does not clear this list, so entries from
     * earlier parses remain.
     */
    List<Hl7v2StatusMsg>  _statusMsgs = new LinkedList<Hl7v2StatusMsg>();

    /**
     * One recorded problem: the schema element name, text, numeric severity and an optional cause.
     */
    public class Hl7v2StatusMsg {
        public String _elemName;
        public String _message;
        public int _severity;
        public Throwable _exception;
        
        public Hl7v2StatusMsg(String elemName, String message, SeverityLevel severity, Throwable e) {
            _elemName = elemName;
            _message = message;
            _severity = severity.getNumValue();
            _exception = e;
        }
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<Hl7v2StatusMsg> getParseStatus() {
        return _statusMsgs;
    }

    // Messages used during parsing
    private static Map<Hl7v2ElementType, String> EXHAUSTED_MSGS = new HashMap<>();
    private static Map<Hl7v2ElementType, String> OUTOFORDER_MSGS;
    public static final Attributes EMPTY_ATTR = new AttributesImpl();

    static {
        // Keys are the parent's type, and values are message ids for excess children one level
        // down: a segment with too many fields, a field with too many components, a component with
        // too many subcomponents.
        EXHAUSTED_MSGS.put(Hl7v2ElementType.SEGMENT, "Hl7v2SaxReader.Hl7v2Reader_excessField"); //$NON-NLS-1$
        EXHAUSTED_MSGS.put(Hl7v2ElementType.FIELD, "Hl7v2SaxReader.Hl7v2Reader_excessComponent"); //$NON-NLS-1$
        EXHAUSTED_MSGS.put(Hl7v2ElementType.COMPONENT, "Hl7v2SaxReader.Hl7v2Reader_excessSubComponent"); //$NON-NLS-1$
        OUTOFORDER_MSGS = new HashMap<>();
        OUTOFORDER_MSGS.put(Hl7v2ElementType.SEGMENT, "Hl7v2SaxReader.Hl7v2Reader_outOfOrderSegment"); //$NON-NLS-1$
    }
    private String getErrorMsg(String msgId, Object... objects) {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getString(msgId, objects));
        
        sb.append(" (");
        sb.append(_currentLine);
        sb.append(", ");
        sb.append(_currentCol);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Warnings and errors are recorded in the status list with the element's name; nothing is
     * thrown, so parsing continues.
     */
    private void reportWarning(Hl7v2ElemNode pElem, String message) {
        reportError(pElem, SeverityLevel.WARN, message, null);
    }
    private void reportError(Hl7v2ElemNode pElem, String message) {
        reportError(pElem, SeverityLevel.ERROR, message, null);
    }
    private void reportError(Hl7v2ElemNode pElem, String message, Throwable e) {
        reportError(pElem, SeverityLevel.ERROR, message, e);
    }
    private void reportError(Hl7v2ElemNode pElem, SeverityLevel severity, String message, Throwable e) {
        _statusMsgs.add(new Hl7v2StatusMsg(pElem.getName(), message, severity, e));
    }
}
