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
public class AudioTeaser extends TeaserBase implements PlayableTeaser, Parcelable, ParagraphBoxItem {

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
     * A Boolean rather than a boolean, so an absent flag (null) stays distinct from false;
     * getFormattedAirDate and the parcel encoding both keep this third state.
     */
    @JsonProperty("airdateWithoutTime")
    private Boolean airdateWithoutTime;


    /**
     * No-argument constructor for Jackson deserialization; every field here stays null until it is
     * set.
     */
    public AudioTeaser() {

    }

    /**
     * Each key is optional: a missing key leaves its field null, while a present key whose value
     * cannot be read as the expected type makes the org.json getter throw JSONException.
     */
    public AudioTeaser(JSONObject jobj) throws JSONException {
        super(jobj);

        if (jobj.has("mediaUrl")) {
            this.mediaUrl = jobj.getString("mediaUrl");
        }

        if (jobj.has("hr:copyright")) {
            this.copyright = jobj.getString("hr:copyright");
        }

        if (jobj.has("hr:audioAuthor")) {
            this.audioAuthor = jobj.getString("hr:audioAuthor");
        }

        if (jobj.has("hr:duration")) {
            this.duration = jobj.getString("hr:duration");
        }

        if (jobj.has("airdateDate")) {
            this.airdateDate = jobj.getString("airdateDate");
        }

        if (jobj.has("airdateWithoutTime")) {
            this.airdateWithoutTime = jobj.getBoolean("airdateWithoutTime");
        }

    }

    @Override
    public boolean isAudio() {
        return true;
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

    @Override
    public String getFormattedDuration() {
        // Stays null when no duration was received, so HSDateFormatter is only called with a
        // non-null value.
        String formattedDuration = null;
        if (this.duration != null) {
            formattedDuration = HSDateFormatter.getFormattedTime(this.duration);
        }
        return formattedDuration;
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

    @Override
    public String getSource() {
        return audioAuthor;
    }

    @Override
    public String getFormattedAirDate() {
        // Time is included only when the flag is explicitly false: null gives false, TRUE gives
        // false and FALSE gives true, so a missing flag shows the date alone.
        boolean includeTime = airdateWithoutTime != null && !airdateWithoutTime;
        return HSDateFormatter.getFormattedDate(airdateDate, includeTime);
    }

    @Override
    public String getImageUrl() {
        // Returns the big image URL of the inherited image, or null when the teaser has no image.
        if (getImage() != null) {
            if (getImage().getBigImageUrl() != null) {
                return getImage().getBigImageUrl();
            }
        }
        return null;
    }

    // Parcelable Implementation

    protected AudioTeaser(Parcel in) {
        super(in);
        mediaUrl = in.readString();
        copyright = in.readString();
        audioAuthor = in.readString();
        duration = in.readString();
        airdateDate = in.readString();
        // Decodes the tri-state byte written by writeToParcel: 0x02 becomes null, 0x00 becomes
        // false, and any other value becomes true.
        byte airdateWithoutTimeVal = in.readByte();
        airdateWithoutTime = airdateWithoutTimeVal == 0x02 ? null : airdateWithoutTimeVal != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mediaUrl);
        dest.writeString(copyright);
        dest.writeString(audioAuthor);
        dest.writeString(duration);
        dest.writeString(airdateDate);
        // A null flag is written as 0x02 so that it survives the round trip instead of turning
        // into false; true is written as 0x01 and false as 0x00.
        if (airdateWithoutTime == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (airdateWithoutTime ? 0x01 : 0x00));
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<AudioTeaser> CREATOR = new Creator<AudioTeaser>() {
        @Override
        public AudioTeaser createFromParcel(Parcel in) {
            return new AudioTeaser(in);
        }

        @Override
        public AudioTeaser[] newArray(int size) {
            return new AudioTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getSubtitleUrl() {
        return null;
    }

    @Override
    public String getShorttext() {
        return "";
    }
}
