/*
 * Stand-in: a screen view of the AT Internet analytics SDK (com.atinternet.tracker), which is not served here.
 * sendView hands it to the stand-in Tracker, which logs and keeps it. See README, "Stand-ins".
 */
package com.atinternet.tracker;

public class Screen {

    private final Tracker tracker;
    private final String page;
    private int level2;

    Screen(Tracker tracker, String page) {
        this.tracker = tracker;
        this.page = page;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public void sendView() {
        tracker.send("level2=" + level2 + " page=" + page);
    }
}
