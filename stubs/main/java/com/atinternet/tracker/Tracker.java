/*
 * Stand-in: the tracker of the AT Internet analytics SDK (com.atinternet.tracker), which is not served here and
 * reports to AT Internet's servers. This plain stand-in sends nothing: each screen view it is given is logged with
 * android.util.Log (tag "ATInternet") and the last ones are kept in sent(), so that a run or a test can see them.
 * See README, "Stand-ins".
 */
package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Tracker {

    private static final String TAG = "ATInternet";
    private static final int KEPT = 100;
    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private final HashMap<String, Object> configuration;
    private final Screens screens = new Screens(this);

    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.configuration = new HashMap<>(configuration);
        Log.i(TAG, "tracker for site " + configuration.get("site"));
    }

    public Screens Screens() {
        return screens;
    }

    /** Stand-in accessor: the screen views sent, oldest first, at most the last 100 (a test may clear it). */
    public static List<String> sent() {
        return SENT;
    }

    void send(String hit) {
        String line = "site=" + configuration.get("site") + " " + hit;
        Log.i(TAG, line);
        synchronized (SENT) {
            SENT.add(line);
            if (SENT.size() > KEPT) {
                SENT.remove(0);
            }
        }
    }
}
