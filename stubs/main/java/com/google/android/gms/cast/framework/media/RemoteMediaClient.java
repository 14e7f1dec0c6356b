/*
 * Stand-in: the remote media client of the Google Cast framework, which needs Google Play services and a receiver
 * device. It stands for the receiver of the stand-in CastSession: it takes the loaded media and reports it playing,
 * and stop makes it idle; each change reaches the registered callbacks. See CastContext and README, "Stand-ins".
 */
package com.google.android.gms.cast.framework.media;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Callback {
        void onStatusUpdated();
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;

    /** Stand-in: made by the stand-in CastSession. */
    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaInfo mediaInfo) {
        Log.i("Cast", "load " + mediaInfo.getContentId() + " (" + mediaInfo.getContentType() + ")");
        this.mediaInfo = mediaInfo;
        setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void stop() {
        // With no media loaded, the receiver has nothing to stop and reports no status.
        if (mediaStatus != null) {
            Log.i("Cast", "stop");
            setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public boolean isPlaying() {
        return mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isBuffering() {
        return mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    private void setPlayerState(int playerState) {
        mediaStatus = new MediaStatus(playerState);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }
}
