/*
 * Stand-in: a Cast session in the Google Cast framework, which needs Google Play services and a receiver device.
 * SessionManager.startSession makes one, as a device does when the user picks it; its RemoteMediaClient stands for
 * the receiver. See CastContext and README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private final String deviceName;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId, String deviceName) {
        super(sessionId);
        this.deviceName = deviceName;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    @Override
    public String toString() {
        return "CastSession " + getSessionId() + " on " + deviceName;
    }
}
