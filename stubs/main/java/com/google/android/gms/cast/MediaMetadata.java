/*
 * Stand-in: the media metadata of the Google Cast framework, which needs Google Play services and a receiver
 * device. It keeps the strings the app puts. See CastContext and README, "Stand-ins".
 */
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {

    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final String KEY_TITLE = "title";

    private final int mediaType;
    private final Map<String, String> strings = new HashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public String getString(String key) {
        return strings.get(key);
    }
}
