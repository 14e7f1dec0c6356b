/*
 * Stand-in: the screen factory of the AT Internet analytics SDK (com.atinternet.tracker), which is not served here.
 * See Tracker and README, "Stand-ins".
 */
package com.atinternet.tracker;

public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add(String name, String chapter1) {
        return new Screen(tracker, chapter1 + "::" + name);
    }

    public Screen add(String name, String chapter1, String chapter2) {
        return new Screen(tracker, chapter1 + "::" + chapter2 + "::" + name);
    }
}
