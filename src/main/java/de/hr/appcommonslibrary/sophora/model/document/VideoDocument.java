package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.VideoTeaser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDocument extends DocumentBase {

    private String mediaUrl;

    private String copyright;

    private String duration;

    private String airdateDate;

    /**
     * Boxed so that a missing "airdateWithoutTime" key stays null rather than becoming false.
     */
    private Boolean airdateWithoutTime;

    public VideoDocument(JSONObject document) throws JSONException, IOException {
        super(document);

        // Each key is optional; absent keys leave their fields null, and the teaser receives null
        // for them.
        if(document.has("mediaUrl")) {
            this.mediaUrl = document.getString("mediaUrl");
        }

        if(document.has("hr:copyright")) {
            this.copyright = document.getString("hr:copyright");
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
        VideoTeaser videoTeaser = new VideoTeaser();
        videoTeaser.setMediaUrl(mediaUrl);
        videoTeaser.setCopyright(copyright);
        videoTeaser.setDuration(duration);
        videoTeaser.setAirdateDate(airdateDate);
        videoTeaser.setAirdateWithoutTime(airdateWithoutTime);
        // Base metadata is applied after the video fields so that the short text can be reset as
        // the last step.
        fillWithTeaserBaseMetadata(videoTeaser);
        // Clearing after the fill means whatever short text the fill supplied is not kept on the
        // returned teaser.
        videoTeaser.setShorttext(null);
        return videoTeaser;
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
