/*
 * Stand-in: the session listener of the Google Cast framework, which needs Google Play services and a receiver
 * device. The stand-in SessionManager calls onSessionStarting/Started and onSessionEnding/Ended; the other callbacks
 * are declared because the app implements them. See CastContext and README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T extends Session> {

    void onSessionStarting(T session);

    void onSessionStarted(T session, String sessionId);

    void onSessionStartFailed(T session, int error);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);

    void onSessionResuming(T session, String sessionId);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionResumeFailed(T session, int error);

    void onSessionSuspended(T session, int reason);
}
