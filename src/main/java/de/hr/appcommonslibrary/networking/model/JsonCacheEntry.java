package de.hr.appcommonslibrary.networking.model;

/**
 * One cached JSON response and the time it was stored (ms since the epoch).
 */
public class JsonCacheEntry {

    private final String json;
    private final long timestamp;

    public JsonCacheEntry(String json, long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
    }

    public String getJson() {
        return json;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
