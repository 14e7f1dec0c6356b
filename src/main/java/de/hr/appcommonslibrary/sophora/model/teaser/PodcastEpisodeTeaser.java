package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PodcastEpisodeTeaser extends TeaserBase implements PlayableTeaser, Parcelable, ParagraphBoxItem {

    @JsonProperty("mediaUrl")
    private String mediaUrl;

    @JsonProperty("hr:copyright")
    private String copyright;

    @JsonProperty("hr:audioAuthor")
    private String audioAuthor;

    @JsonProperty("hr:duration")
    private String duration;

    @JsonProperty("airdateDate")
    private String airdateDate;

    /**
     * This is a boxed Boolean so that three states (absent, true, false) stay distinct; the parcel
     * code keeps all three.
     */
    @JsonProperty("airdateWithoutTime")
    private Boolean airdateWithoutTime;

    public PodcastEpisodeTeaser() {}

    /**
     * Every key is guarded by has(). getBoolean still throws JSONException when the value present
     * cannot be read as a boolean.
     */
    public PodcastEpisodeTeaser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (jsonObject.has("mediaUrl")) {
            this.mediaUrl = jsonObject.getString("mediaUrl");
        }
        if (jsonObject.has("hr:copyright")) {
            this.copyright = jsonObject.getString("hr:copyright");
        }
        if (jsonObject.has("hr:audioAuthor")) {
            this.audioAuthor = jsonObject.getString("hr:audioAuthor");
        }
        if (jsonObject.has("hr:duration")) {
            this.duration = jsonObject.getString("hr:duration");
        }
        if (jsonObject.has("airdateDate")) {
            this.airdateDate = jsonObject.getString("airdateDate");
        }
        if (jsonObject.has("airdateWithoutTime")) {
            this.airdateWithoutTime = jsonObject.getBoolean("airdateWithoutTime");
        }
    }

    @Override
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

    /**
     * When the duration is null, this returns null without calling the formatter; otherwise the
     * raw string is formatted anew on every call.
     */
    @Override
    public String getFormattedDuration() {
        if (duration != null) {
            return HSDateFormatter.getFormattedTime(duration);
        } else {
            return null;
        }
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

    public String getAudioAuthor() {
        return audioAuthor;
    }

    public void setAudioAuthor(String audioAuthor) {
        this.audioAuthor = audioAuthor;
    }

    /**
     * The audio author is reported as the source, so this is null whenever no author was set.
     */
    @Override
    public String getSource() {
        return audioAuthor;
    }

    /**
     * The second argument is the negation of airdateWithoutTime, with a missing flag treated as
     * false: true gives false, false gives true, and null gives false. airdateDate is passed on
     * even when it is null.
     */
    @Override
    public String getFormattedAirDate() {
        return HSDateFormatter.getFormattedDate(airdateDate, airdateWithoutTime != null ? !airdateWithoutTime : false);
    }

    @Override
    public String getImageUrl() {
        if (this.getImage() != null && this.getImage().getBigImageUrl() != null) {
            return this.getImage().getBigImageUrl();
        }
        return null;
    }

    /**
     * The base state is read first, then the five strings and the flag byte, in the same order
     * writeToParcel uses.
     */
    protected PodcastEpisodeTeaser(Parcel in) {
        super(in);
        mediaUrl = in.readString();
        copyright = in.readString();
        audioAuthor = in.readString();
        duration = in.readString();
        airdateDate = in.readString();
        // 2 marks a null value, 0/1 false/true
        byte tmpAirdateWithoutTime = in.readByte();
        airdateWithoutTime = tmpAirdateWithoutTime == 2 ? null : tmpAirdateWithoutTime != 0;
    }

    public static final Creator<PodcastEpisodeTeaser> CREATOR = new Creator<PodcastEpisodeTeaser>() {
        @Override
        public PodcastEpisodeTeaser createFromParcel(Parcel in) {
            return new PodcastEpisodeTeaser(in);
        }

        @Override
        public PodcastEpisodeTeaser[] newArray(int size) {
            return new PodcastEpisodeTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mediaUrl);
        dest.writeString(copyright);
        dest.writeString(audioAuthor);
        dest.writeString(duration);
        dest.writeString(airdateDate);
        // Null is written as 2 so that the reader can restore null instead of collapsing it to
        // false.
        if (airdateWithoutTime == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (airdateWithoutTime ? 1 : 0));
        }
    }

    @Override
    public String getShorttext() {
        return "";
    }

    @Override
    public String getSubtitleUrl() {
        return null;
    }

    /**
     * Podcast episodes are always reported as audio.
     */
    @Override
    public boolean isAudio() {
        return true;
    }
}
