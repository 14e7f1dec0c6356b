/*
 * Stand-in: the receiver's media status in the Google Cast framework, which needs Google Play services and a
 * receiver device. The stand-in RemoteMediaClient reports its player state through it. See CastContext and README,
 * "Stand-ins".
 */
package com.google.android.gms.cast;

public class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;

    private final int playerState;

    /** Stand-in: made by the stand-in RemoteMediaClient. */
    public MediaStatus(int playerState) {
        this.playerState = playerState;
    }

    public int getPlayerState() {
        return playerState;
    }
}
