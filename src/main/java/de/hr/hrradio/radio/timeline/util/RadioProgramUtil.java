/*
 * Classifies radio program teasers against the device clock and picks programs out of a list.
 * isLive, isPast and isFuture compare System.currentTimeMillis with the teaser's start and end
 * milliseconds. findLive instead trusts the teaser's own live flag. TimelineBuilder uses isLive
 * and isPast to decide which programs enter the timeline.
 */
package de.hr.hrradio.radio.timeline.util;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RadioProgramUtil {
    /**
     * Returns the first teaser whose own isLive flag is set, in list order, regardless of the
     * clock. It returns null for an empty list or when no flag is set.
     */
    public static RadioProgramTeaser findLive(List<RadioProgramTeaser> radioProgramTeasers) {
        for (RadioProgramTeaser nextTeaser : radioProgramTeasers) {
            if (nextTeaser.isLive()) {
                return nextTeaser;
            }
        }
        return null;
    }

    /**
     * Fetches all future RadioProgramTeaser.
     */
    public static List<RadioProgramTeaser> findFuture(List<RadioProgramTeaser> radioProgramTeasers) {
        // A new list is built so the caller's list is left untouched and input order is kept.
        List<RadioProgramTeaser> futureTeaser = new ArrayList<>();
        for (RadioProgramTeaser nextTeaser : radioProgramTeasers) {
            if (isFuture(nextTeaser)) {
                futureTeaser.add(nextTeaser);
            }
        }
        return futureTeaser;
    }

    /**
     * Fetches the last future RadioProgramTeaser which is available. Returns null if list does not contain any future radio programs.
     *
     * @return Last available future RadioProgramTeaser
     */
    public static RadioProgramTeaser findLastAvailableFuture(List<RadioProgramTeaser> radioProgramTeasers) {
        List<RadioProgramTeaser> futureTeaser = findFuture(radioProgramTeasers);
        if (!futureTeaser.isEmpty()) {
            // The copy from findFuture is sorted ascending by start time, so the last element is
            // the future program that starts latest.
            Collections.sort(futureTeaser, new Comparator<RadioProgramTeaser>() {
                @Override
                public int compare(RadioProgramTeaser o1, RadioProgramTeaser o2) {
                    return (o1.getStartingMs() != null) ? o1.getStartingMs().compareTo(o2.getStartingMs()) : 0;
                }
            });

            return futureTeaser.get(futureTeaser.size() - 1);
        }
        return null;
    }

    /**
     * Both bounds are inclusive. With start 1000 and end 2000, now = 1000 and now = 2000 are both
     * live, 2001 is past, and 999 is future. So when start ≤ end, each instant falls into exactly
     * one of the three checks.
     */
    public static boolean isLive(RadioProgramTeaser radioProgramTeaser) {
        long now = System.currentTimeMillis();
        return now >= radioProgramTeaser.getStartingMs() && now <= radioProgramTeaser.getEndingMs();
    }

    public static boolean isPast(RadioProgramTeaser radioProgramTeaser) {
        long now = System.currentTimeMillis();
        return now > radioProgramTeaser.getEndingMs();
    }

    public static boolean isFuture(RadioProgramTeaser radioProgramTeaser) {
        long now = System.currentTimeMillis();
        return now < radioProgramTeaser.getStartingMs();
    }
}
