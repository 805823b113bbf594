package org.talend.transform.io.flat;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each element of the tree of {@link FlatConfiguration#getRootDelimElem()} its two stop lists (see
 * {@link StopElem} for the types of stops):
 * <ul>
 * <li>the initiator list tells whether the element comes at the reading position: its initiator, its isPresent
 * expression, its column, the strings its content starts with, for a choice those of each alternative; when the
 * element can't be told by its text, its loop counts or "anything". When the element may be absent, the list also
 * holds what may come instead: the following elements the text tells, the terminator of the enclosing element.</li>
 * <li>the terminator list tells where the content of the element ends: its own terminator, or, without one, the start
 * of the elements that may follow (its own next occurrence, the following elements up to a required one) and the
 * terminator of the enclosing element once every following element is optional.</li>
 * </ul>
 * An element that may terminate early (positional, truncatable) has the terminator of its parent as an early
 * terminator in both lists. Two elements with the same stop in a list are ambiguous (805, 806) unless the
 * configuration ignores ambiguous initiators and terminators, the first one then winning.
 */
public class StopListBuilder {

    private final FlatConfiguration _config;

    private final List<FlatElemBuilderError> _results;

    public StopListBuilder(FlatConfiguration config, List<FlatElemBuilderError> results) {
        _config = config;
        _results = results;
    }

    public void build() {
        FlatElemNode root = _config.getRootDelimElem();
        if (root != null) {
            build(root, 0);
        }
    }

    private void build(FlatElemNode node, int depth) {
        node._stopListInitiator = buildInitiatorList(node, depth);
        node._stopListTerminator = buildTerminatorList(node, depth);
        for (FlatElemNode child : node._children) {
            build(child, depth + 1);
        }
    }

    private StopList buildInitiatorList(FlatElemNode node, int depth) {
        StopList list = new StopList(_config.isIgnoreAmbiguousInitTerms(), node, true);
        FlatElemNode parent = node.getParent();
        if (node._mayTerminateEarly) {
            list.add(parent, parent._terminator, parent._origTerminator, 0, 0, 2, depth);
        }
        boolean identified = true;
        if (node._groupType == 2) {
            if (node._isPresentExprAsText != null) {
                list.add(node, null, null, node._column, node._startOffset, 1, depth);
            }
            for (FlatElemNode alternative : node._children) {
                if (!addIdentifyingStops(list, alternative, node._initiator, node, depth)) {
                    list.add(alternative, node._initiator, node._origInitiator, 0, 0, 5, depth);
                }
            }
        } else {
            identified = addIdentifyingStops(list, node, null, node, depth);
        }
        if (!identified) {
            // the loop counts, or a column
            list.add(node, null, null, node._column, node._startOffset, 3, depth);
            if (node._column <= 0 && node._occurMaxTimes < 0) {
                list.add(node, null, null, 0, 0, 5, depth);
            }
        }
        // what comes instead of an alternative is told by its choice
        if ((node._occurMinTimes <= 0 || node._occurMaxTimes != 1) && node._loopCountExprAsText == null
                && (parent == null || parent._groupType != 2)) {
            addFollowing(list, node, false, depth);
        }
        return finish(list, 805);
    }

    private StopList buildTerminatorList(FlatElemNode node, int depth) {
        StopList list = new StopList(_config.isIgnoreAmbiguousInitTerms(), node, false);
        if (node._terminator != null) {
            // StopList.add makes each stop of an element with an isPresent an expression stop: not its terminator
            list.add(node, null, node._origTerminator, 0, 0, 3, depth)._type = 3;
            return finish(list, 806);
        }
        if (node._mayTerminateEarly) {
            FlatElemNode parent = node.getParent();
            list.add(parent, null, parent._origTerminator, 0, 0, 2, depth);
            list._earlyTerminator = parent._terminator;
        }
        addFollowing(list, node, true, depth);
        return finish(list, 806);
    }

    /**
     * Adds the stops telling that target starts: its isPresent expression, else the strings it starts with after
     * prefix, at the column and offset of positioned.
     *
     * @return false if target may start with anything its column doesn't tell
     */
    private boolean addIdentifyingStops(StopList list, FlatElemNode target, String prefix, FlatElemNode positioned,
            int depth) {
        if (target._isPresentExprAsText != null) {
            list.add(target, prefix, prefix, positioned._column, positioned._startOffset, 1, depth);
            return true;
        }
        boolean identified = true;
        for (String first : firstStrings(target)) {
            String term = first == null ? prefix : prefix == null ? first : prefix + first;
            if (term == null && positioned._column <= 0) {
                identified = false;
            } else {
                list.add(target, term, term, positioned._column, positioned._startOffset, 3, depth);
            }
        }
        return identified;
    }

    /** @return the strings the text of node starts with, null among them if it may start with anything */
    private List<String> firstStrings(FlatElemNode node) {
        List<String> firsts = new ArrayList<>();
        if (node._initiator != null) {
            firsts.add(node._initiator);
            return firsts;
        }
        switch (node._groupType) {
        case 1:
            for (FlatElemNode child : node._children) {
                if (child._occurMaxTimes == 0) {
                    continue;
                }
                List<String> childFirsts = firstStrings(child);
                if (child._isPresentExprAsText != null || childFirsts.contains(null)) {
                    firsts.add(null);
                    return firsts;
                }
                firsts.addAll(childFirsts);
                if (child._occurMinTimes > 0) {
                    return firsts;
                }
            }
            // every child optional: the sequence may be empty
            firsts.add(null);
            return firsts;
        case 2:
            for (FlatElemNode alternative : node._children) {
                firsts.addAll(firstStrings(alternative));
            }
            return firsts;
        default:
            firsts.add(null);
            return firsts;
        }
    }

    /**
     * Adds what may come after node: for the terminator list, its own next occurrence; then the next occurrences of
     * the enclosing elements it ends with, the following elements up to a required one, and the terminator of the
     * enclosing element once every following element is optional (in the terminator list as a stop that hands over
     * to the terminator list of that element).
     */
    private void addFollowing(StopList list, FlatElemNode node, boolean terminatorList, int depth) {
        for (FlatElemNode current = node; current.getParent() != null; current = current.getParent()) {
            FlatElemNode parent = current.getParent();
            if ((terminatorList || current != node) && (current._occurMaxTimes < 0 || current._occurMaxTimes > 1)
                    && (current._isPresentExprAsText != null
                            || !addIdentifyingStops(list, current, null, current, depth))) {
                return;
            }
            if (!addFollowingSiblings(list, current, depth)) {
                return;
            }
            if (parent._terminator != null) {
                // terminator stops, as above
                if (terminatorList) {
                    list.add(parent, null, parent._origTerminator, 0, 0, 4, depth)._type = 4;
                } else {
                    list.add(parent, parent._terminator, parent._origTerminator, 0, 0, 3, depth)._type = 3;
                }
                return;
            }
        }
    }

    /**
     * Adds the stops of the elements after node in its sequence, up to a required one.
     *
     * @return true if every following element is optional: the end of the parent may follow node
     */
    private boolean addFollowingSiblings(StopList list, FlatElemNode node, int depth) {
        FlatElemNode parent = node.getParent();
        if (parent._groupType != 1) {
            return true;
        }
        List<FlatElemNode> siblings = parent._children;
        for (int i = siblings.indexOf(node) + 1; i < siblings.size(); i++) {
            FlatElemNode sibling = siblings.get(i);
            if (sibling._occurMaxTimes == 0) {
                continue;
            }
            // an expression may hold anywhere: the text doesn't tell the sibling
            if (sibling._isPresentExprAsText != null || !addIdentifyingStops(list, sibling, null, sibling, depth)) {
                return false;
            }
            if (sibling._occurMinTimes > 0) {
                return false;
            }
        }
        return true;
    }

    private StopList finish(StopList list, int ambiguityCode) {
        if (list.length() == 0) {
            return list;
        }
        list.sortList();
        List<StopElem> stops = list._list;
        for (int i = 0; i < stops.size(); i++) {
            for (int j = i + 1; j < stops.size(); j++) {
                StopElem s1 = stops.get(i);
                StopElem s2 = stops.get(j);
                if (s1._delimElem != s2._delimElem && s1._type != 1 && s1._type != 5 && s1.stopContentEqualsNoCounts(s2)
                        && s1._stopString != null) {
                    String msgId = ambiguityCode == 805 ? "StopListBuilder.AmbiguousInitiator"
                            : "StopListBuilder.AmbiguousTerminator";
                    _results.add(new FlatElemBuilderError(ambiguityCode, Messages.getMessage(msgId,
                            list._delimElem._identifyingPath, StopListPrintUtils.printable(s1._origStopString),
                            s1._delimElem._identifyingPath, s2._delimElem._identifyingPath)));
                }
            }
        }
        return list;
    }
}
