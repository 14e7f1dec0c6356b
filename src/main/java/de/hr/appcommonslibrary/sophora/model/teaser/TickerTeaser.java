/*
 * Holds one ticker entry: an optional content type string and an optional embedded URL on top of
 * the shared teaser fields. It can be filled from a JSON object, by Jackson (unknown properties
 * are ignored) or from a Parcel. The Parcel constructor reads back exactly what writeToParcel
 * writes, superclass fields first, so the two must change together.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datenobjekt für einen Ticker-Eintrag.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class TickerTeaser extends TeaserBase implements Parcelable {

	private String contentTypeString;
	private String embeddedUrl;

	public TickerTeaser() {}

	/**
	 * Both keys are optional; a missing key leaves the field null rather than throwing.
	 */
	public TickerTeaser(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		if (jsonObject.has("sophora:contentType")) {
			this.contentTypeString = jsonObject.getString("sophora:contentType");
		}
		if (jsonObject.has("embeddedUrl")) {
			this.embeddedUrl = jsonObject.getString("embeddedUrl");
		}
	}

	public String getEmbeddedUrl() {
		return embeddedUrl;
	}

	public void setEmbeddedUrl(String embeddedUrl) {
		this.embeddedUrl = embeddedUrl;
	}

	public String getContentTypeString() {
		return contentTypeString;
	}

	public void setContentTypeString(String contentTypeString) {
		this.contentTypeString = contentTypeString;
	}

	/**
	 * Parses the stored string on each call, so the result follows any later setContentTypeString.
	 */
	public ContentType getContentType() {
		return ContentType.parse(contentTypeString);
	}

	public static final Creator<TickerTeaser> CREATOR = new Creator<TickerTeaser>() {
		@Override
		public TickerTeaser createFromParcel(Parcel in) {
			return new TickerTeaser(in);
		}

		@Override
		public TickerTeaser[] newArray(int size) {
			return new TickerTeaser[size];
		}
	};

	/**
	 * Reads embeddedUrl before contentTypeString, matching the write order in writeToParcel;
	 * swapping either side would cross the two values.
	 */
	protected TickerTeaser(Parcel in) {
		super(in);
		embeddedUrl = in.readString();
		contentTypeString = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(embeddedUrl);
		dest.writeString(contentTypeString);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
