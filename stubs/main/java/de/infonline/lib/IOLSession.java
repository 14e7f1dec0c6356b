/*
 * Stand-in: the session of the INFOnline measurement library (de.infonline.lib). The library is not served by any
 * registry and reports page views to INFOnline's servers, so this plain stand-in sends nothing: while its session
 * runs (after initIOLSession or startSession, until terminateSession) it logs each event with android.util.Log
 * (tag "INFOnline") and keeps the last ones in sent(), so that a run or a test can see them. See README, "Stand-ins".
 */
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class IOLSession {

    private static final String TAG = "INFOnline";
    private static final int KEPT = 100;
    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<IOLSessionType, IOLSession> SESSIONS = new EnumMap<>(IOLSessionType.class);

    private final IOLSessionType type;
    private String offerId;
    private boolean running;

    private IOLSession(IOLSessionType type) {
        this.type = type;
    }

    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        IOLSession session = SESSIONS.get(type);
        if (session == null) {
            session = new IOLSession(type);
            SESSIONS.put(type, session);
        }
        return session;
    }

    /** Stand-in accessor: the events taken while a session ran, oldest first, at most the last 100 (a test may clear it). */
    public static List<String> sent() {
        return SENT;
    }

    public synchronized void initIOLSession(Context context, String offerId, boolean debug,
                                            IOLSessionPrivacySetting privacySetting) {
        this.offerId = offerId;
        Log.i(TAG, type + " init offer=" + offerId + " debug=" + debug + " privacy=" + privacySetting);
        startSession();
    }

    public synchronized void startSession() {
        running = offerId != null;
        Log.i(TAG, type + (running ? " session started" : " startSession before initIOLSession: ignored"));
    }

    public synchronized void terminateSession() {
        running = false;
        Log.i(TAG, type + " session terminated");
    }

    public synchronized void logEvent(IOLViewEvent event) {
        if (!running) {
            Log.i(TAG, type + " no session, dropped: " + event);
            return;
        }
        String line = type + " " + offerId + " " + event;
        Log.i(TAG, line);
        synchronized (SENT) {
            SENT.add(line);
            if (SENT.size() > KEPT) {
                SENT.remove(0);
            }
        }
    }

    public synchronized void sendLoggedEvents() {
        Log.i(TAG, type + " sendLoggedEvents" + (running ? "" : " (no session)"));
    }
}
