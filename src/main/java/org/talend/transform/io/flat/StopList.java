/*
 * Keeps the candidate stops, either initiators or terminators, that one delimiter element of the
 * flat parser may meet, and tests them against the input at parse time. add builds each stop
 * string from position markers, the terminators of enclosing elements and the element's own term,
 * and merges or drops near-duplicates. checkForStop walks the list in its stored order, so
 * sortList decides which match is found first; loop counts, scanner look-ahead and isPresent
 * expressions each can pick the result. Per-element results live in two maps, one for initiators
 * and one for terminators, that save and restore copy and swap back as a pair.
 */
package org.talend.transform.io.flat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.flat.antlr.CharScanner;
import org.talend.transform.io.flat.antlr.CharStreamException;

/**
 * The list may end up delegating to the stop list of another element, so one call can walk several
 * lists.
 */
public class StopList {
    
    /*
     * ListComparator is used to compare and order stop elem list items.
     */
    static class ListComparator implements Comparator<StopElem> {
        /**
         * Orders by _type ascending, then puts stops with no string first, then longer compare
         * length first, then shorter full string first. Example: type 3 stops "\\c{5}AB" (compare
         * length 2) and "ABC" (compare length 3) sort as "ABC" first.
         */
        public int compare(StopElem o1, StopElem o2) {
            // Same object always ties, which skips the null-string checks below.
            if (o1 == o2)
                return 0;
            
            StopElem e1 = o1;
            StopElem e2 = o2;
            if (e1._type != e2._type) {
                if (e1._type < e2._type)
                    return -1;
                return 1;
            }
            // a stop without a string first
            if (e1._stopString == null || e2._stopString == null) 
                return (e1._stopString == null ? 0 : 1) - (e2._stopString == null ? 0 : 1);
            if (e1._stopStringCompareLength > e2._stopStringCompareLength)
                return -1;
            if (e1._stopStringCompareLength < e2._stopStringCompareLength)
                return 1;
            // Equal compare lengths but different full lengths means one carries a column or
            // offset marker; the shorter full string sorts first.
            if (e1._stopString.length() > e2._stopString.length())
                return 1;
            if (e1._stopString.length() < e2._stopString.length())
                return -1;
            return 0;
        } 
    }

    private static final Logger _log = LoggerFactory.getLogger(StopList.class);
    
    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_MUST_STOP = 1;
    /**
     * Results that recordResult stores per element; resultToString throws for any other value.
     */
    public static final int RESULT_MAY_STOP = 2;
    
    // written output elems which may be terminators
    List<StopElem> _list;
    /**
     * Not read or set in the shown methods; sortList sorts regardless.
     */
    boolean _listSorted;
    
    /**
     * Indexed by MAP_INITIATOR or MAP_TERMINATOR; each slot stays null until recordResult first
     * writes to it.
     */
    Map<FlatElemNode, Integer>[] _lookedAtMap;
    /**
     * While above zero, add drops every type 5 stop.
     */
    int _ignoreAnyCount;
    FlatElemNode _delimElem; // elem this stop list belongs to
    
    boolean _isIgnoreAmbiguousInitTerms;
    boolean _initiator;
    /**
     * Set by add whenever a type 1 (expression) stop is created.
     */
    boolean _hasExpr; // does list have expr to be evaluated at stop time
    String _earlyTerminator; // terminator which was forced to be recognized ahead of time
    
    static final int MAP_INITIATOR = 0;
    static final int MAP_TERMINATOR = 1;
    
    /**
     * Highest map index, used to size and walk _lookedAtMap.
     */
    static final int MAP_LAST = 1;
    
    /**
     * Values for the local flag in checkForStop that decides whether the match is handed to
     * another element's terminator list.
     */
    private static final boolean MAY_DELEGATE_TO_PARENT = true;
    private static final boolean MAY_NOT_DELEGATE_TO_PARENT = false;
    
    /**
     * Bit flags for checkForStop; they may be combined in one int.
     */
    protected static final int IGNORE_ANY = 1;
    protected static final int IN_TEXT = 2;

    /**
     * constructor
     * @param delimElem Delimiter elem.
     * @param initiator True if initiator, false if terminator.
     */
    protected StopList(boolean isIgnoreAmbiguousInitTerms, FlatElemNode delimElem, boolean initiator) {
        _delimElem = delimElem;
        _initiator = initiator;
        _isIgnoreAmbiguousInitTerms = isIgnoreAmbiguousInitTerms;
        
        // Two slots, since MAP_LAST is 1.
        _lookedAtMap = new Map[MAP_LAST + 1];
    }
    
    /**
     * Picks the _lookedAtMap slot matching the direction this list was built for.
     */
    int getMapNum() {
        if (_initiator) return MAP_INITIATOR; 
        return MAP_TERMINATOR;
    }
    
    /**
     * Snapshot for a later restore. The new list holds the same StopElem objects, so field changes
     * made later on those elements, such as add merging counts or changing a type, show through in
     * the snapshot too; only the list and map containers are new.
     */
    StopList save() {
        StopList saveList = new StopList(_isIgnoreAmbiguousInitTerms, _delimElem, _initiator);

        if (_log.isDebugEnabled())
            _log.debug("stop list save: " + this);
                
        if (_list != null) {
            saveList._list = new ArrayList<StopElem>();
            int len = _list.size();
            for (int i = 0; i < len; i++)
                saveList._list.add(_list.get(i));
        }

        // Map slots that were null stay null in the copy.
        for (int i = 0; i <= MAP_LAST; i++) {
            if (_lookedAtMap[i] != null) {
                saveList._lookedAtMap[i] = new HashMap<FlatElemNode, Integer>();
                Iterator<FlatElemNode> it = _lookedAtMap[i].keySet().iterator();
                while (it.hasNext()) {
                    FlatElemNode key = it.next();
                    saveList._lookedAtMap[i].put(key, _lookedAtMap[i].get(key));
                }
            }
        }
        
        return saveList;
    }
    
    /**
     * Takes over the snapshot's containers directly, so the snapshot must not be used again after
     * this call.
     */
    void restore(StopList saveList) {
        _list = saveList._list;
        _lookedAtMap = saveList._lookedAtMap;
        
        if (_log.isDebugEnabled())
            _log.debug("stop list after restore: " + this);
    }
    
    /**
     * The first non-UNKNOWN result for an element sticks. Example: recording MAY_STOP and then
     * MUST_STOP leaves MAY_STOP and returns it; an UNKNOWN entry is replaced by the new result.
     */
    int recordResult(FlatElemNode delimElem, int mapNum, int result, int depth) {
        if (_lookedAtMap[mapNum] == null)
            _lookedAtMap[mapNum] =  new HashMap<FlatElemNode, Integer>(); 
        
        Integer foundResult = _lookedAtMap[mapNum].get(delimElem);
        if (foundResult != null) {
            if (foundResult != RESULT_UNKNOWN) {
                _log.debug(StopListPrintUtils.indent(depth * 2) + 
                        "recordResult: " + mapNum + delimElem + " result: " + resultToString(result) +
                        " not overwriting previous result: " + resultToString(foundResult));
                // The caller gets the old result back, not the one it passed in.
                return foundResult; 
            }
            _lookedAtMap[mapNum].remove(delimElem);
        }
        _lookedAtMap[mapNum].put(delimElem, result);
        
        if (_log.isDebugEnabled() && result != RESULT_UNKNOWN)
            _log.debug(StopListPrintUtils.indent(depth * 2) + 
                    "recordResult: " + mapNum + delimElem + " result: " + resultToString(result));
        
        // Reads back what was just stored, so the return equals result here.
        return getResult(delimElem, mapNum);
    }
    
    /**
     * True once any result, UNKNOWN included, has been recorded for the element.
     */
    boolean hasSeen(FlatElemNode delimElem, int mapNum) {
        if (_lookedAtMap[mapNum] == null || _lookedAtMap[mapNum].get(delimElem) == null)
            return false;
        return true;
    }
    
    /**
     * A missing map or missing key both read as RESULT_UNKNOWN.
     */
    int getResult(FlatElemNode delimElem, int mapNum) {
        int intResult = RESULT_UNKNOWN;
        if (_lookedAtMap[mapNum] == null)
            return intResult;
        
        Integer result = _lookedAtMap[mapNum].get(delimElem);
        if (result != null)
            intResult = result;
        return intResult;
    }
    
    int length() {
        if (_list == null)
            return 0;
        return _list.size();
    }
    
    /**
     * Builds and registers one stop. The string is prefix + position markers + term; for example
     * delimColumn 5, startOffset 2 and term "X" give "\\c{5}\\s{2}X" before any prefix. Returns
     * null when nothing is worth adding, otherwise a StopElem, which is the new one even when the
     * duplicate checks kept it out of the list.
     */
    StopElem add(FlatElemNode delimElem, String initTerm, String origInitTerm, int delimColumn, int startOffset, int type, int depth) {
        
        String startCol = null;
        
        // Zero or negative column and offset add no marker.
        if (delimColumn > 0)
            startCol = "\\c{" + delimColumn + "}";
        
        if (startOffset > 0) {
            String s = "\\s{" + startOffset + "}";
            if (startCol != null)
                startCol += s;
            else
                startCol = s;
        }

        if (startCol != null) {
            if (initTerm != null)
                initTerm = startCol + initTerm;
            else
                initTerm = startCol;
        }

        String prefix = null; 

        // dont care about prefix if for initiator or not for element with parent
        if (!_initiator && delimElem != null) {
        
            // collect the terminators of the enclosing elems as prefix

            // walk up the hierarchy
            FlatElemNode lookNode = _delimElem;
            // Target is an ancestor: concatenates the _terminator of each node from this list's
            // element up to and including the target, innermost first.
            if (delimElem.isAncestorOf(_delimElem)) {
                for ( ; ; ) {
                    if (lookNode._terminator != null) {
                        if (prefix == null)
                            prefix = lookNode._terminator;
                        else
                            prefix += lookNode._terminator;
                    }
                    
                    if (lookNode == delimElem)
                        break;
                    
                    lookNode = lookNode.getParent();
                    if (lookNode == null)
                        break;
                }
            }   else {
                // Otherwise walks up to the shared ancestor; that ancestor's terminator is left
                // out unless it is this list's own element, since the loop checks for it before
                // and after each step.
                FlatElemNode ancestor = _delimElem.getSharedAncestor(delimElem);
                lookNode = _delimElem;
                for ( ; ; ) {
                    if (lookNode._terminator != null) {
                        if (prefix == null)
                            prefix = lookNode._terminator;
                        else
                            prefix += lookNode._terminator;
                    }
                    
                    if (lookNode == ancestor)
                        break;
                    
                    lookNode = lookNode.getParent();
                    if (lookNode == null || lookNode == ancestor)
                        break;
                }
            }

            // elem term starts with this prefix
            if (type != 1 && prefix != null) {
                if (initTerm != null)
                    initTerm = prefix + initTerm;            
                else
                    initTerm = prefix;                    
            }
        }
        
        int delimMinCount = -1;
        int delimMaxCount = -1;
        
        // if delimElem has loop count info, add that to stop elem 
        if (initTerm == null && delimElem != null && type == 3) {
            if (delimElem._occurMinTimes > 0) 
                delimMinCount = delimElem._occurMinTimes;
            delimMaxCount = delimElem._occurMaxTimes;
        }
        
        boolean hasCounts = (delimMinCount != -1 || delimMaxCount != -1);
        
        // if no term and no count, bail
        if (!hasCounts && initTerm == null && type == 3)
                return null;
        
        // if there is an initTerm, a type 5 stop becomes a type 3 stop
        if (initTerm != null && type == 5)
            type = 3;
        
        // if in ignoreany dont add anything
        if (_ignoreAnyCount > 0 && type == 5)
            return null;
                
        
        // Existing stop of the same type; for type 3 the string and both counts must also match.
        StopElem stopElem = getStopElem(initTerm, delimMinCount, delimMaxCount, type);
        
        // no duplication
        if (type == 5 && stopElem != null)
            return null;
        
        // stop elem may exist but add in any case since may have different delimElem etc
        if (stopElem != null && stopElem._delimElem == delimElem)
            return stopElem;

        // if stop term is actually expression which goes with delim elem
        if (delimElem._isPresentExprAsText != null)
            type = 1;
        
        if (type == 1)
            _hasExpr = true;
        
        if (_list == null)
            _list = new ArrayList<StopElem>();

        stopElem = new StopElem(this, delimElem, initTerm, origInitTerm, type);
        stopElem._minCount = delimMinCount;
        stopElem._maxCount = delimMaxCount;
        if (initTerm != null) {
            // Compare length leaves out the column and offset markers but keeps the prefix, which
            // is what ListComparator ranks by.
            stopElem._stopStringCompareLength = initTerm.length();
            if (startCol != null)
                stopElem._stopStringCompareLength -= startCol.length();
        }
        
        boolean doAdd = true;
        
        // truly the same term... keep only one with non-null wins
        int i = 0;
        int len = _list.size();
        while (i < len) {
            StopElem lookStopElem = _list.get(i);
            
            // Same element already listed: merge into the existing stop instead of adding.
            if (lookStopElem._delimElem == stopElem._delimElem) {
                if (lookStopElem.stopContentEqualsNoCounts(stopElem) && 
                        lookStopElem._delimElem._isPresentExprAsText == null && 
                        stopElem._delimElem._isPresentExprAsText == null) {
                    doAdd = false;
                }
                
                // dont add term looking countable if same elem has already been added as expr
                // unless new guy has count
                if ((stopElem.hasCounts() || (lookStopElem._delimElem._isPresentExprAsText == null && 
                        stopElem._delimElem._isPresentExprAsText != null)) &&
                        lookStopElem._type == 5) {
                    doAdd = false;
                }
                
                if (!doAdd) {
                    // if there are counts, dont change the existing list counts
                    if (!lookStopElem.hasCounts()) {
                        lookStopElem._minCount = stopElem._minCount;
                        lookStopElem._maxCount = stopElem._maxCount;
                    }
                    
                    // if there IS an expr for the thing, keep expr version
                    if (stopElem._delimElem._isPresentExprAsText != null) {
                        // Both stops share this element, so this assignment keeps the same
                        // expression text.
                        lookStopElem._delimElem._isPresentExprAsText = stopElem._delimElem._isPresentExprAsText;
                        // change existing guy into expr
                        lookStopElem._type = 1;
                    } else {
                        // our man is pure term, so make the existing guy a term
                        lookStopElem._type = 3;
                    }
                    break;
                }
            }
            
            // dont add this stop if it exists AND is ambiguous AND neither guy is expr
            if (_isIgnoreAmbiguousInitTerms && stopElem.stopContentEqualsNoCounts(lookStopElem) &&
                    (stopElem._delimElem._isPresentExprAsText == null && lookStopElem._delimElem._isPresentExprAsText == null)) {
                if (_log.isDebugEnabled()) {
                    _log.debug("add: not adding elem: " + stopElem + " because of existing dup elem: " + lookStopElem);
                }
                doAdd = false;
                break;
            }
            
            i++;
        }
        
        if (doAdd) 
            _list.add(stopElem);

        if (_log.isDebugEnabled())
            _log.debug(StopListPrintUtils.indent(depth * 2) + "added " +
                    (_initiator ? "init " : "term ") + stopElem + " prefix: " + prefix);
        
        return stopElem;
    }
    
    void sortList() {
        // Reorders in place with ListComparator; fails if nothing has been added yet, since _list
        // is then null.
        Collections.sort(_list, new ListComparator());
    }
    
    /**
     * Two passes. First, non-expression stops: counted stops decide by loop count alone, the rest
     * by scanner look-ahead, first match wins. Second, expression stops, whose first passing
     * isPresent overrides the first pass. A failing expression may cancel the result and send the
     * check to that element's terminator list.
     */
    public StopElem checkForStop(FlatElemContext context, int flags, int begin, String text, CharScanner scanner, FlatExprInterpreter interpreter) 
            throws CharStreamException, FlatSaxReaderException {
            
        if (_list == null)
            return null;
        
        if (_log.isDebugEnabled())
            _log.debug("checkForStop:  " + ((flags & IN_TEXT) != 0 ? "IN_TEXT " : "") +
                    ((flags & IGNORE_ANY) != 0 ? "IGNORE_ANY " : "") + this);
        
        boolean delegateTerminationToParent = MAY_NOT_DELEGATE_TO_PARENT;
        StopElem returnElem = null;
        
        // IN_TEXT = must match term starting with text
        // try to match terminator first
        int len = _list.size();
        for (int i = 0; i < len; i++) {
            StopElem stopElem = _list.get(i);
            // Expression stops wait for the second pass.
            if (stopElem._type == 1)
                continue;
            
            if (_log.isDebugEnabled())
                _log.debug("checkForStop:  looking at: " + stopElem);
            
            FlatElemNodeExecutionTime dex = context.getExecutionTimeElem(stopElem._delimElem);
            
            // is this elem min-max loop-able?
            if (stopElem._minCount > 0 || stopElem._maxCount >= 0) {
                
                // Below the minimum the element must repeat. Example: min 2, current count 1
                // returns this stop.
                if (stopElem._minCount > 0 && dex._currentLoopCount < stopElem._minCount) {
                    
                    if (_log.isDebugEnabled()) 
                        _log.debug("checkForStop - continuing min loop: " + dex._currentLoopCount + ": " + stopElem);
                                            
                    return stopElem;
                }
                
                if (stopElem._maxCount >= 0) {
                    
                    // are we in a loop that has loop count expr?
                    if (stopElem._maxCount != 1 && dex._currentLoopCount <= 1 && 
                            stopElem._delimElem._loopCountExprAsText != null) {
                        // as for isPresent, the util of the element runs first
                        Map<String, Object> variables = interpreter.getVariableValues();
                        interpreter.evalUtilExpression(stopElem._delimElem);
                        dex._overrideLoopCount = interpreter.evalLoopCount(stopElem._delimElem);
                        interpreter.setVariableValues(variables);
                    }
                    
                    // -1 in _overrideLoopCount means no override, so the static maximum applies.
                    if ((dex._overrideLoopCount == -1 && dex._currentLoopCount < stopElem._maxCount)) {
                        
                        if (_log.isDebugEnabled()) 
                            _log.debug("checkForStop - continuing max loop: " + dex._currentLoopCount + ": " + stopElem);

                        return stopElem;
                    }
                    
                    if (dex._currentLoopCount < dex._overrideLoopCount) {
                        
                        if (_log.isDebugEnabled()) 
                            _log.debug("checkForStop - continuing override loop: " + dex._overrideLoopCount +
                                    " loop count: " + dex._currentLoopCount + ": " + stopElem);
                        return stopElem;
                    }
                    
                    returnElem = null;
                }
                continue;
            }
            
            // Under IGNORE_ANY, type 5 stops cannot match.
            if (((flags & IGNORE_ANY) != 0) && stopElem._type == 5)
                continue;
            
            if (lookAheadMatch(flags, scanner, stopElem)) {
                // a matching hierarchy term may hand termination over to the parent
                if (returnElem == null && !_initiator && stopElem._type == 4) {
                    delegateTerminationToParent = MAY_DELEGATE_TO_PARENT;
                    returnElem = stopElem;
                }
                if (returnElem != null && stopElem._type != 2)
                    break;
                returnElem = stopElem;
                break;
            }
        }

        if (returnElem != null && delegateTerminationToParent) {
            
            /*
             * Delegate termination to parent stoplist which has the same stop -
             * so if umbrella term belongs to both, parent is the one which gets
             * credit unless child looks to be "containing" pattern. That is,
             * parent will always be terminated unless the result elem is the
             * current guy OR it SPANS the current guy (ie it goes past the
             * current guy). In which case the current guy is terminated and an
             * extra parent term is also given on creation.
             */

            StopList sl = returnElem._delimElem._stopListTerminator;
            // Returns whatever that list decides, which may be null.
            return sl.checkForStop(context, flags, begin, text, scanner, interpreter);
        }
        
        // eval any output exprs in prep for errors they might throw
        if (returnElem != null && _delimElem._isOperand)
            interpreter.recordValue(_delimElem, begin, text);
        StopElem exprFailStopElem = null;
        
        // In text mode with no match yet, expressions are not checked.
        if (_initiator || (flags & IN_TEXT) == 0 || returnElem != null) {
            // check for expr match
            int len1 = _list.size();
            for (int i = 0; i < len1; i++) {
                StopElem stopElem = _list.get(i);
                if (stopElem._type == 1) {
                    if (_log.isDebugEnabled())
                        _log.debug("checkForStop:  looking at expr: " + stopElem);
                    boolean result = false;
                    String expr = stopElem._delimElem._isPresentExprAsText;
                    if (expr != null) {
                        // isPresent runs with the util expressions of the elements between here
                        // and the target already evaluated.
                        result = evalIsPresent(stopElem._delimElem, interpreter);
                        if (result) {
                            if (_log.isDebugEnabled())
                                _log.debug("checkForStop:  expr passed");
                            returnElem = stopElem;
                            break;
                        } else {
                            if (_log.isDebugEnabled())
                                _log.debug("checkForStop:  expr failed");
                            // Only the last failing expression is remembered.
                            exprFailStopElem = stopElem;
                        }
                    }
                } 
            }
        }
        
        if (_log.isDebugEnabled())
            _log.debug("checkForStop:  prelim return: " + returnElem + " fail: " + exprFailStopElem);

        // if a failing stopelem was found (ie expr which failed), and the expr is for an ANCESTOR elem
        // then fail per the expr rather than use the result elem
        // e.g. if returnElem = u1 and expr is present[..por1], then fail and ignore
        if (exprFailStopElem != null && returnElem != null && exprFailStopElem._delimElem.isAncestorOf(returnElem._delimElem)) {
            returnElem = null;
            _log.debug("checkForStop:  fail becomes return");
        }

        if (returnElem == null && exprFailStopElem != null) {
            _log.debug("checkForStop:  expr fail returning: " + exprFailStopElem);
            StopList sl = exprFailStopElem._delimElem._stopListTerminator;
            // Rechecks through the failed element's terminator list with flags 0, so neither
            // IN_TEXT nor IGNORE_ANY applies there.
            return sl.checkForStop(context, 0, begin, text, scanner, interpreter);
        }

        if (returnElem != null && _log.isDebugEnabled())
            _log.debug("checkForStop:  returning: " + returnElem);
        return returnElem;
    }
    
    /**
     * Variable values are put back afterwards, so util expressions run here have no lasting
     * effect.
     */
    private boolean evalIsPresent(FlatElemNode targetElem, FlatExprInterpreter interpreter)
            throws FlatSaxReaderException { 
        Map<String, Object> variables = interpreter.getVariableValues();
        evalParentUtilExpressions(targetElem, interpreter);
        boolean res = interpreter.evalIsPresent(targetElem);
        interpreter.setVariableValues(variables);
        return res;
    }
    
    private void evalParentUtilExpressions(FlatElemNode targetElem, FlatExprInterpreter interpreter)
            throws FlatSaxReaderException {
        // Collects the target and its ancestors, stopping before this list's element (or at the
        // root if that element is not on the path), then pops so the outermost runs first.
        Stack<FlatElemNode> hierarchy = new Stack<FlatElemNode>();
        for (FlatElemNode current = targetElem; current != null && !current.equals(_delimElem); current = current.getParent()) {
            hierarchy.push(current);
        }
        while (!hierarchy.isEmpty()) {
            FlatElemNode current = hierarchy.pop();
            interpreter.evalUtilExpression(current);
        }
    }

    /**
     * Type 5 stops and type 3 stops without an element match without reading input; all others ask
     * the scanner, passing the element's _release, whether the stop is type 2, and whether IN_TEXT
     * is off.
     */
    private boolean lookAheadMatch(int flags, CharScanner scanner, StopElem stopElem) throws CharStreamException {
        
        if ((stopElem._delimElem == null && stopElem._type == 3) || 
                stopElem._type == 5) {
            return true;
        }
        return scanner.lookAheadMatch(stopElem._stopString,
                (stopElem._delimElem != null) ? stopElem._delimElem._release : null, 
                        stopElem._type == 2, 
                    ((flags & IN_TEXT) == 0));
    }
    
    /**
     * First listed stop of the given type; only type 3 also needs equal string and equal counts,
     * so any other type matches on type alone.
     */
    private StopElem getStopElem(String value, int minCount, int maxCount, int type) {
        if (_list == null)
            return null;
        int len = _list.size();
        for (int i = 0; i < len; i++) {
            StopElem stopElem = _list.get(i);
            // only type 3 stops compare string and counts
            if (stopElem._type == type && 
                    ( (stopElem._type != 3) ||
                            (StopElem.stringEquals(stopElem._stopString, value) && 
                                    minCount == stopElem._minCount && maxCount == stopElem._maxCount))) {
                return stopElem;
            }
        }
        return null;
    }
    
    public String toString() {
        // Element, a direction label from the message bundle, the list entries, then a closing
        // bracket.
        String ret = _delimElem + (_initiator ? 
                Messages.getMessage("StopList_init") : 
                Messages.getMessage("StopList_term"));
        
        ret += StopListPrintUtils.listToString(_list);

        ret += "]";
        return ret;
    }

    public static String resultToString(int result) {
        switch (result) {

            case RESULT_UNKNOWN:          
                return "UNKNOWN";
            case RESULT_MUST_STOP:      
                return "MUST_STOP";
            case RESULT_MAY_STOP:     
                return "MAY_STOP";
        }
        // Values other than the three result constants are rejected.
        throw new RuntimeException("Unsupported result value " + result);
    }
}
