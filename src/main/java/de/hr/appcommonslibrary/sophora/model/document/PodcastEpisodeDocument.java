/*
 * Holds the podcast-episode fields of a document on top of what DocumentBase reads, and turns them
 * into a PodcastEpisodeTeaser on request. The constructor copies each optional JSON key into a
 * field. getTeaser builds a fresh teaser from those fields on every call.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.PodcastEpisodeTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisodeDocument extends DocumentBase {

    private String mediaUrl;

    private String copyright;

    /**
     * Read from "hr:audioAuthor" and handed to the teaser; this class offers no getter or setter
     * for it.
     */
    private String audioAuthor;

    private String duration;

    private String airdateDate;

    /**
     * Boxed so that an absent "airdateWithoutTime" key stays null, which is distinct from an
     * explicit false.
     */
    private Boolean airdateWithoutTime;

    public PodcastEpisodeDocument(JSONObject document) throws JSONException, IOException {
        super(document);

        // Every key read here is optional; a missing key leaves its field null, and getTeaser
        // passes that null on unchanged.
        if(document.has("mediaUrl")) {
            this.mediaUrl = document.getString("mediaUrl");
        }

        if(document.has("hr:copyright")) {
            this.copyright = document.getString("hr:copyright");
        }

        if(document.has("hr:audioAuthor")) {
            this.audioAuthor = document.getString("hr:audioAuthor");
        }

        if(document.has("hr:duration")) {
            this.duration = document.getString("hr:duration");
        }

        if(document.has("airdateDate")) {
            this.airdateDate = document.getString("airdateDate");
        }

        if(document.has("airdateWithoutTime")) {
            this.airdateWithoutTime = document.getBoolean("airdateWithoutTime");
        }
    }

    @Override
    public TeaserBase getTeaser() {
        PodcastEpisodeTeaser podcastEpisodeTeaser = new PodcastEpisodeTeaser();
        podcastEpisodeTeaser.setMediaUrl(mediaUrl);
        podcastEpisodeTeaser.setCopyright(copyright);
        podcastEpisodeTeaser.setAudioAuthor(audioAuthor);
        podcastEpisodeTeaser.setDuration(duration);
        podcastEpisodeTeaser.setAirdateDate(airdateDate);
        podcastEpisodeTeaser.setAirdateWithoutTime(airdateWithoutTime);
        // Runs after the type-specific setters and before the short-text reset, so the shared
        // metadata is in place before that override.
        fillWithTeaserBaseMetadata(podcastEpisodeTeaser);
        // Clearing after fillWithTeaserBaseMetadata means any short text the fill sets is dropped;
        // moving this line above the fill would let such text come back.
        podcastEpisodeTeaser.setShorttext(null);
        return podcastEpisodeTeaser;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAirdateDate() {
        return airdateDate;
    }

    public void setAirdateDate(String airdateDate) {
        this.airdateDate = airdateDate;
    }

    public Boolean getAirdateWithoutTime() {
        return airdateWithoutTime;
    }

    public void setAirdateWithoutTime(Boolean airdateWithoutTime) {
        this.airdateWithoutTime = airdateWithoutTime;
    }
}
