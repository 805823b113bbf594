/*
 * Builds, from an Hl7v2ElemNode tree, a tree of Loop and Segment nodes numbered in depth-first
 * pre-order, plus a name-to-segments index kept in tree order. lookup uses that numbering and the
 * loop nesting to choose which of several same-named definitions an incoming segment matches,
 * given the segment currently being parsed. getMissingMandatorySegments walks the same tree to
 * list fixed-count entries skipped between two points. The tree and index are built once in the
 * constructor and returned as they are by the getters.
 */
package org.talend.transform.io.hl7v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SegmentLookup {

    private final Map<String, List<Segment>> _segments = new LinkedHashMap<String, List<Segment>>();
    private final Loop _rootLoop;

    public SegmentLookup(Hl7v2ElemNode elemNode) {
        _rootLoop = new Loop(elemNode);
        init(_rootLoop);
    }

    /**
     * Children named "Loop-..." become nested loops and are recursed into; all others become
     * segments. One counter runs through the whole recursion and the largest number used is
     * returned, so a loop numbered r with children A, Loop-X(B, C), D numbers A r+1, Loop-X r+2, B
     * r+3, C r+4, D r+5, and Loop-X gets r+4 as its max child order.
     */
    private long init(Loop loop) {
        Hl7v2ElemNode elemNode = loop.getElemNode();
        int len = elemNode.getChildren().size();
        long order = loop.getOrder();
        boolean firstMandatorySegmentFound = false;
        for (int i = 0; i < len; i++) {
            Hl7v2ElemNode childNode = elemNode.getChildAt(i);
            if (childNode.getName().startsWith("Loop-")) {
                Loop childLoop = new Loop(loop, childNode, i, ++order);
                order = init(childLoop);
                loop.getChildren().add(childLoop);
            } else {
                Segment childSegment = new Segment(loop, childNode, i, ++order);
                loop.getChildren().add(childSegment);

                List<Segment> segments = _segments.get(childSegment.getName());
                if (segments == null) {
                    segments = new ArrayList<Segment>();
                }
                segments.add(childSegment);
                _segments.put(childSegment.getName(), segments);
                // Triggers are the first mandatory segment plus the segment at index 0 if that one
                // is optional: children A optional, B mandatory, C mandatory make A and B
                // triggers. A loop at index 0 adds no trigger.
                if (!firstMandatorySegmentFound) {
                    if (childNode.getOccurMinTimes() > 0) {
                        firstMandatorySegmentFound = true;
                        loop.addTrigger(childSegment.getName());
                    } else if (i == 0) {
                        loop.addTrigger(childSegment.getName());
                    }
                }
            }
        }
        loop.setMaxChildOrder(order);
        return order;
    }

    /**
     * A name with one definition is returned without looking at curSeg; with several, curSeg must
     * be non-null because its parent is read.
     */
    public Segment lookup(String segmentName, Segment curSeg) {
        List<Segment> matches = _segments.get(segmentName);
        if (matches == null || matches.size() == 0) {
            return null;
        } else if (matches.size() == 1) {
            return matches.get(0);
        } else {
            List<Rank> ranking = new ArrayList<Rank>(matches.size());
            for (Segment candidate : matches) {
                // Candidates are scanned in tree order, so a repeat of curSeg that can still
                // iterate wins at once, and so does the first later segment in the same loop,
                // which is its nearest following sibling.
                if (candidate.equals(curSeg) && curSeg.canIter()) {
                    return candidate;
                }
                if (candidate.getParent().equals(curSeg.getParent())) {
                    if (candidate.getOrder() > curSeg.getOrder()) {
                        return candidate;
                    }
                    // Remaining candidates are scored: earlier in the same loop 2, later and in a
                    // loop for which isAncestorOf holds 4, trigger 4 if later or 3 if earlier,
                    // other isAncestorOf loops 2, anything else 1.
                    ranking.add(new Rank(candidate, 2));
                } else if (candidate.getOrder() > curSeg.getOrder()
                        && candidate.getParent().isAncestorOf(curSeg.getParent())) {
                    ranking.add(new Rank(candidate, 4));
                } else if (candidate.isTrigger()) {
                    if (candidate.getOrder() > curSeg.getOrder())
                        ranking.add(new Rank(candidate, 4));
                    else
                        ranking.add(new Rank(candidate, 3));
                } else if (candidate.getParent().isAncestorOf(curSeg.getParent())) {
                    ranking.add(new Rank(candidate, 2));
                } else {
                    ranking.add(new Rank(candidate, 1));
                }
            }
            Comparator<Rank> comparator = new Comparator<Rank>() {

                @Override
                public int compare(Rank c1, Rank c2) {
                    // Descending score; Collections.sort is stable, so ties keep tree order and
                    // the earliest definition wins. The list is never empty, since each candidate
                    // either returns or is scored.
                    return c2.score - c1.score;
                }

            };
            Collections.sort(ranking, comparator);
            return ranking.get(0).candidate;
        }
    }

    private class Rank {

        public final Segment candidate;
        public final int score;

        public Rank(Segment candidate, int score) {
            this.candidate = candidate;
            this.score = score;
        }

    }

    /**
     * First definition in tree order regardless of context, or null for an unknown name.
     */
    public Segment findFirst(String segmentName) {
        List<Segment> matches = _segments.get(segmentName);
        if (matches == null || matches.size() == 0) {
            return null;
        } else {
            return matches.get(0);
        }
    }

    public Map<String, List<Segment>> getSegments() {
        return _segments;
    }

    public Loop getRootLoop() {
        return _rootLoop;
    }

    public String[] getMissingMandatorySegments(Loop parent, Segment fromSegment, String toSegmentName) {
        List<String> missingMandatorySegments = new LinkedList<String>();
        getMissingMandatorySegments(parent, new SearchStatus(), fromSegment, toSegmentName, missingMandatorySegments);
        return missingMandatorySegments.toArray(new String[missingMandatorySegments.size()]);
    }

    /**
     * Shared by every recursion level so that a start or end found inside a nested loop is seen by
     * the enclosing levels.
     */
    class SearchStatus {
        boolean startSegmentFound = false;
        boolean endSegmentFound = false;
    }
    
    /**
     * Collects entries after the from segment whose count is fixed and at least one (min equal to
     * max, above zero) until a child named toSegmentName is reached; the from segment itself is
     * skipped because the start flag is set after the check. A level keeps its list only if the
     * end lies within it, so a nested loop's contents count only when the target is inside;
     * otherwise the loop counts as one entry if it is fixed itself. Example: A, B, C each fixed
     * once, from A to C gives [B].
     */
    private void getMissingMandatorySegments(Loop parent, SearchStatus searchStatus, Segment fromSegment, String toSegmentName, List<String> missingMandatorySegments) {
        List<String> missingSegments = new LinkedList<String>();
        for(SegmentOrLoop segment : parent.getChildren()){
            if(segment.getName().equals(toSegmentName)){
                searchStatus.endSegmentFound = true;
                break;
            }
            if(segment instanceof Loop){
                Loop loop = (Loop)segment;
                getMissingMandatorySegments(loop, searchStatus, searchStatus.startSegmentFound ? null : fromSegment, toSegmentName, missingSegments);
                if(searchStatus.endSegmentFound){
                    break;
                }
            }
            if(searchStatus.startSegmentFound){
                int occurMaxTimes = segment.getElemNode().getOccurMaxTimes();
                int occurMinTimes = segment.getElemNode().getOccurMinTimes();
                
                if((occurMinTimes > 0) && (occurMinTimes == occurMaxTimes)){
                    missingSegments.add(segment.getName());
                }
            }
            if(fromSegment != null && segment.getParent().equals(fromSegment.getParent()) && segment.getName().equals(fromSegment.getName())){
                searchStatus.startSegmentFound = true;
            }
        }
        if(searchStatus.endSegmentFound){
            missingMandatorySegments.addAll(missingSegments);
        }
    }

}
