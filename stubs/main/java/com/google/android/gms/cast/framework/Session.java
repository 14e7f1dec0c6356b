/*
 * Stand-in: a session with a receiver in the Google Cast framework, which needs Google Play services and a receiver
 * device. The one kind the app uses is CastSession. See CastContext and README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

public abstract class Session {

    private final String sessionId;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
