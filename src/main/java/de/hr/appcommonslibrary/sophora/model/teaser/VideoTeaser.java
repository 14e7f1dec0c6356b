package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datenobjekt für einen Video-Teaser.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoTeaser extends TeaserBase implements PlayableTeaser, Parcelable, ParagraphBoxItem {

	@JsonProperty("mediaUrl")
	private String mediaUrl;

	@JsonProperty("subtitleUrl")
	private String subtitleUrl;

	@JsonProperty("hr:copyright")
	private String copyright;

	@JsonProperty("hr:duration")
	private String duration;

	@JsonProperty("airdateDate")
	private String airdateDate;

	/**
	 * Boxed so it can be null, and the Parcel code keeps null distinct from false.
	 */
	@JsonProperty("airdateWithoutTime")
	private Boolean airdateWithoutTime;

	public VideoTeaser() {}

	@Override
	public boolean isAudio() {
		return false;
	}

	/**
	 * Every key except subtitleUrl is required: a missing one makes getString or getBoolean throw
	 * JSONException, and no object is built.
	 */
	public VideoTeaser(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.mediaUrl = jsonObject.getString("mediaUrl");
		if (jsonObject.has("subtitleUrl")) {
			this.subtitleUrl = jsonObject.getString("subtitleUrl");
		}
		this.copyright = jsonObject.getString("hr:copyright");
		this.duration = jsonObject.getString("hr:duration");
		this.airdateDate = jsonObject.getString("airdateDate");
		this.airdateWithoutTime = jsonObject.getBoolean("airdateWithoutTime");
	}

	@Override
	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	@Override
	public String getSubtitleUrl() {
		return subtitleUrl;
	}

	public void setSubtitleUrl(String subtitleUrl) {
		this.subtitleUrl = subtitleUrl;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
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

	@Override
	public String getSource() {
		return copyright;
	}

	/**
	 * The second argument is true only when airdateWithoutTime is explicitly false. Example: false
	 * passes true, while null and true both pass false.
	 */
	@Override
	public String getFormattedAirDate() {
		return HSDateFormatter.getFormattedDate(airdateDate, airdateWithoutTime != null && !airdateWithoutTime);
	}

	@Override
	public String getFormattedDuration() {
		if (duration != null) {
			return HSDateFormatter.getFormattedTime(duration);
		}
		return null;
	}

	/**
	 * Returns an empty string for videos, never null.
	 */
	@Override
	public String getShorttext() {
		return "";
	}

	/**
	 * Only the big image URL is offered; the result is null when there is no image or the image
	 * has no big URL.
	 */
	@Override
	public String getImageUrl() {
		if (getImage() != null && getImage().getBigImageUrl() != null) {
			return getImage().getBigImageUrl();
		}
		return null;
	}

	public static final Creator<VideoTeaser> CREATOR = new Creator<VideoTeaser>() {
		@Override
		public VideoTeaser createFromParcel(Parcel in) {
			return new VideoTeaser(in);
		}

		@Override
		public VideoTeaser[] newArray(int size) {
			return new VideoTeaser[size];
		}
	};

	protected VideoTeaser(Parcel in) {
		super(in);
		mediaUrl = in.readString();
		subtitleUrl = in.readString();
		copyright = in.readString();
		duration = in.readString();
		airdateDate = in.readString();
		// Decodes the three-state byte written in writeToParcel: 2 gives null, 0 gives false and
		// any other value gives true.
		byte tmpAirdateWithoutTime = in.readByte();
		airdateWithoutTime = tmpAirdateWithoutTime == 2 ? null : tmpAirdateWithoutTime != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mediaUrl);
		dest.writeString(subtitleUrl);
		dest.writeString(copyright);
		dest.writeString(duration);
		dest.writeString(airdateDate);
		// Writes 2 for null so that a null survives the round trip instead of turning into false.
		if (airdateWithoutTime == null) {
			dest.writeByte((byte) 2);
		} else {
			dest.writeByte((byte) (airdateWithoutTime ? 1 : 0));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
