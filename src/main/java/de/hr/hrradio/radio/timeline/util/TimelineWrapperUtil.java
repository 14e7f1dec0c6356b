/*
 * Reports whether entries present in both lists sit at different relative positions, ignoring
 * entries only one list has. Both inputs are copied, each copy is trimmed to the entries the other
 * also contains (using state-ignoring equals), and then positions are compared.
 */
package de.hr.hrradio.radio.timeline.util;

import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;

import java.util.ArrayList;
import java.util.List;

public class TimelineWrapperUtil {
    public static boolean hasOrderChanged(List<RadioTimelineWrapper> timelineWrappers, List<RadioTimelineWrapper> compareWrappers) {
        List<RadioTimelineWrapper> existingWrappers = new ArrayList<>(timelineWrappers);
        List<RadioTimelineWrapper> updatedWrappers = new ArrayList<>(compareWrappers);

        removeNewEntries(existingWrappers, updatedWrappers);
        removeRemovedEntries(existingWrappers, updatedWrappers);

        for (RadioTimelineWrapper existingWrapper : existingWrappers) {
            // After trimming, both lists hold the same entries, so any index mismatch means a
            // reorder. For example, existing [A,B,C] and updated [B,X,A,C] trim to [A,B,C] and
            // [B,A,C]. A sits at 0 versus 1, so the result is true.
            if (updatedWrappers.indexOf(existingWrapper) != existingWrappers.indexOf(existingWrapper)) {
                return true;
            }
        }

        return false;
    }

    private static void removeNewEntries(List<RadioTimelineWrapper> timelineWrappers, List<RadioTimelineWrapper> compareWrappers) {
        List<RadioTimelineWrapper> unusedWrappers = new ArrayList<>();

        for (RadioTimelineWrapper entry : timelineWrappers) {
            if (!compareWrappers.contains(entry)) {
                unusedWrappers.add(entry);
            }
        }

        // removeAll drops every element equal to one in unusedWrappers, so duplicates of a missing
        // entry go too.
        timelineWrappers.removeAll(unusedWrappers);
    }

    private static void removeRemovedEntries(List<RadioTimelineWrapper> timelineWrappers, List<RadioTimelineWrapper> compareWrappers) {
        List<RadioTimelineWrapper> unusedWrappers = new ArrayList<>();

        for (RadioTimelineWrapper entry : compareWrappers) {
            if (!timelineWrappers.contains(entry)) {
                unusedWrappers.add(entry);
            }
        }

        compareWrappers.removeAll(unusedWrappers);
    }
}
