/*
 * Maps node-type strings from document JSON to a fixed set of content kinds, with UNKNOWN as the
 * fallback for anything unrecognised.
 */
package de.hr.appcommonslibrary.sophora.model.document;

public enum PrimaryType {
    STORY,
    LIVESTREAM,
    VIDEO,
    AUDIO,
    PODCAST_EPISODE,
    PODCAST_CHANNEL,
    IMAGE,
    GALLERY,
    LINK,
    EXTERNAL_SERVICE,
    TWEET,
    INDEX,
    RADIO_PROGRAM,
    EVENT,
    EVENT_TAG,
    TICKER,
    FEED,
    UNKNOWN;

    /**
     * Matches the whole string exactly and case-sensitively, so "hr-nt:videoLivestream" gives
     * LIVESTREAM, not VIDEO, and "hr-nt:Video" gives UNKNOWN; null and unmatched input both return
     * UNKNOWN, never null.
     */
    public static PrimaryType parse(String type) {
        if (type == null) return UNKNOWN;
        switch (type) {
            case "hr-nt:story":
                return STORY;
            case "hr-nt:videoLivestream":
                return LIVESTREAM;
            case "hr-nt:video":
                return VIDEO;
            case "hr-nt:audio":
                return AUDIO;
            case "hr-nt:podcastEpisode":
                return PODCAST_EPISODE;
            case "hr-nt:podcastChannel":
                return PODCAST_CHANNEL;
            case "hr-nt:image":
                return IMAGE;
            case "hr-nt:gallery":
                return GALLERY;
            case "hr-nt:link":
                return LINK;
            case "hr-nt:externalService":
                return EXTERNAL_SERVICE;
            case "hr-nt:tweet":
                return TWEET;
            case "hr-nt:index":
                return INDEX;
            // Radio programs use the "hr-epg-nt" prefix rather than "hr-nt".
            case "hr-epg-nt:program":
                return RADIO_PROGRAM;
            case "hr-nt:event":
                return EVENT;
            case "hr-nt:eventtag":
                return EVENT_TAG;
            case "hr-nt:ticker":
                return TICKER;
            case "hr-nt:feed":
                return FEED;
        }
        return UNKNOWN;
    }
}
