/*
 * Models a radio programme slot, adding an extended title, start and end times in UTC
 * milliseconds, an optional author teaser and song-title display settings to the base teaser. It
 * is filled by Jackson, from a JSONObject or from a Parcel. isLive compares the stored times with
 * the current clock.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioProgramTeaser extends TeaserBase implements Parcelable {

    @JsonProperty("hr:extendedTitle")
    private String extendedTitle;

    /**
     * Boxed Longs let a missing time stay null, and isLive treats a null time as not live.
     */
    @JsonProperty("startingMsUtc")
    private Long startingMs;

    @JsonProperty("endingMsUtc")
    private Long endingMs;

    @JsonProperty("hr-nt:author")
    private AuthorTeaser author;

    @JsonProperty("hr-epg:hasSongTitle")
    private boolean hasSongTitle;

    @JsonProperty("hr-epg:noSongTitleText")
    private String noSongTitleText;

    public RadioProgramTeaser() {}

    /**
     * optString and optLong are called only after has() confirms the key. A present value that
     * cannot be read as a number therefore becomes 0 through optLong, instead of throwing an
     * exception.
     */
    public RadioProgramTeaser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (jsonObject.has("hr:extendedTitle")) {
            this.extendedTitle = jsonObject.optString("hr:extendedTitle");
        }
        if (jsonObject.has("startingMsUtc")) {
            this.startingMs = jsonObject.optLong("startingMsUtc");
        }
        if (jsonObject.has("endingMsUtc")) {
            this.endingMs = jsonObject.optLong("endingMsUtc");
        }
        // This key has no has() guard: a missing key or a value that cannot be read as a boolean
        // yields false.
        this.hasSongTitle = jsonObject.optBoolean("hr-epg:hasSongTitle");
        if (jsonObject.has("hr-epg:noSongTitleText")) {
            this.noSongTitleText = jsonObject.optString("hr-epg:noSongTitleText");
        }
        // getJSONObject throws JSONException if the author value is not a JSON object.
        if (jsonObject.has("hr-nt:author")) {
            this.author = new AuthorTeaser(jsonObject.getJSONObject("hr-nt:author"));
        }
    }

    /**
     * Both ends of the range count as live. For example, with start 1000 and end 2000, a current
     * time of 2000 gives true and 2001 gives false. If either time is null, the result is false.
     */
    public boolean isLive() {
        if (startingMs != null && endingMs != null) {
            long now = System.currentTimeMillis();
            return (startingMs <= now && endingMs >= now);
        } else {
            return false;
        }
    }

    public String getExtendedTitle() {
        return extendedTitle;
    }

    public void setExtendedTitle(String extendedTitle) {
        this.extendedTitle = extendedTitle;
    }

    public Long getStartingMs() {
        return startingMs;
    }

    public void setStartingMs(Long startingMs) {
        this.startingMs = startingMs;
    }

    public Long getEndingMs() {
        return endingMs;
    }

    public void setEndingMs(Long endingMs) {
        this.endingMs = endingMs;
    }

    public AuthorTeaser getAuthor() {
        return author;
    }

    public void setAuthor(AuthorTeaser author) {
        this.author = author;
    }

    public boolean hasSongTitle() {
        return hasSongTitle;
    }

    public void setHasSongTitle(boolean hasSongTitle) {
        this.hasSongTitle = hasSongTitle;
    }

    public String getNoSongTitleText() {
        return noSongTitleText;
    }

    public void setNoSongTitleText(String noSongTitleText) {
        this.noSongTitleText = noSongTitleText;
    }

    /**
     * readValue pairs with writeValue, which stores a type tag, so null times and a null author
     * round-trip as null. The field order must match writeToParcel.
     */
    protected RadioProgramTeaser(Parcel in) {
        super(in);
        extendedTitle = in.readString();
        startingMs = (Long) in.readValue(Long.class.getClassLoader());
        endingMs = (Long) in.readValue(Long.class.getClassLoader());
        hasSongTitle = in.readByte() != 0;
        noSongTitleText = in.readString();
        author = (AuthorTeaser) in.readValue(AuthorTeaser.class.getClassLoader());
    }

    public static final Creator<RadioProgramTeaser> CREATOR = new Creator<RadioProgramTeaser>() {
        @Override
        public RadioProgramTeaser createFromParcel(Parcel in) {
            return new RadioProgramTeaser(in);
        }

        @Override
        public RadioProgramTeaser[] newArray(int size) {
            return new RadioProgramTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(extendedTitle);
        dest.writeValue(startingMs);
        dest.writeValue(endingMs);
        // The primitive boolean is stored as the byte 1 or 0, which the Parcel constructor reads
        // back by testing for non-zero.
        dest.writeByte((byte) (hasSongTitle ? 1 : 0));
        dest.writeString(noSongTitleText);
        dest.writeValue(author);
    }
}
