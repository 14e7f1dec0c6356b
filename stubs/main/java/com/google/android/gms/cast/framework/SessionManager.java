/*
 * Stand-in: the session manager of the Google Cast framework, which needs Google Play services and a receiver
 * device, neither of which this machine has. There is no session until the host starts one with startSession, as a
 * receiver does when the user picks it in the Cast dialog; endSession ends it, as when the device disconnects. Both
 * notify the registered listeners. See CastContext and README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Stand-in for a receiver device the user picked: ends any current session, then starts one on that device. */
    public CastSession startSession(String deviceName) {
        endSession();
        CastSession session = new CastSession("session-" + ++sessionCount, deviceName);
        Log.i(CastContext.TAG, "starting " + session);
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
        return session;
    }

    /** Stand-in for the receiver device disconnecting: ends the current session, if there is one. */
    public void endSession() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        Log.i(CastContext.TAG, "ending " + session);
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
