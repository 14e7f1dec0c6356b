/*
 * Models a live-stream teaser: on top of the base teaser state it adds a provider key and a media
 * URL, filled by Jackson, from a JSONObject or from a Parcel. It implements the playable contract,
 * but it answers the on-demand metadata (air date, duration, source, subtitles) with fixed values.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LivestreamTeaser extends TeaserBase implements Parcelable, PlayableTeaser, ParagraphBoxItem {

    @JsonProperty("hr:providerKey")
    private String providerKey;

    @JsonProperty("mediaUrl")
    private String mediaUrl;

    public LivestreamTeaser() {}

    /**
     * The superclass constructor runs first so the base fields exist, then the two own keys are
     * read only when present.
     */
    public LivestreamTeaser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (jsonObject.has("hr:providerKey")) {
            this.providerKey = jsonObject.getString("hr:providerKey");
        }
        if (jsonObject.has("mediaUrl")) {
            this.mediaUrl = jsonObject.getString("mediaUrl");
        }
    }

    public String getProviderKey() {
        return providerKey;
    }

    public void setProviderKey(String providerKey) {
        this.providerKey = providerKey;
    }

    @Override
    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Returns the big image URL of the base image, or null when there is no image or it lacks that
     * URL.
     */
    @Override
    public String getImageUrl() {
        if (this.getImage() != null && this.getImage().getBigImageUrl() != null) {
            return this.getImage().getBigImageUrl();
        }
        return null;
    }

    /**
     * super(in) has to read first because writeToParcel writes the base state before providerKey
     * and mediaUrl.
     */
    protected LivestreamTeaser(Parcel in) {
        super(in);
        this.providerKey = in.readString();
        this.mediaUrl = in.readString();
    }

    public static final Creator<LivestreamTeaser> CREATOR = new Creator<LivestreamTeaser>() {
        @Override
        public LivestreamTeaser createFromParcel(Parcel in) {
            return new LivestreamTeaser(in);
        }

        @Override
        public LivestreamTeaser[] newArray(int size) {
            return new LivestreamTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(providerKey);
        dest.writeString(mediaUrl);
    }

    /**
     * A live stream has no air date, duration, source or subtitle file, so these overrides return
     * null. getShorttext returns an empty string instead, and isAudio reports false.
     */
    @Override
    public String getFormattedAirDate() {
        return null;
    }

    @Override
    public String getFormattedDuration() {
        return null;
    }

    @Override
    public String getShorttext() {
        return "";
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public String getSubtitleUrl() {
        return null;
    }

    @Override
    public boolean isAudio() {
        return false;
    }
}
