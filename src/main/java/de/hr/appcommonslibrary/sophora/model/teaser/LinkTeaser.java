/*
 * Holds a url read from JSON on top of the TeaserBase fields, and can be rebuilt from a Parcel.
 * writeToParcel writes the base fields first and then url, and the Parcel constructor reads them
 * back in that same order, so the two methods must change together.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teaser for a link ("hr-nt:link") that opens its "url" in the browser instead of a document.
 */
public class LinkTeaser extends TeaserBase implements Parcelable {

	private String url;

	public LinkTeaser(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		// Without the "url" key, url stays null and is written to the Parcel as null.
		if (jsonObject.has("url")) {
			this.url = jsonObject.getString("url");
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Android uses this CREATOR to rebuild instances and arrays from a Parcel; it hands the work
	 * to the protected constructor.
	 */
	public static final Creator<LinkTeaser> CREATOR = new Creator<LinkTeaser>() {
		@Override
		public LinkTeaser createFromParcel(Parcel in) {
			return new LinkTeaser(in);
		}

		@Override
		public LinkTeaser[] newArray(int size) {
			return new LinkTeaser[size];
		}
	};

	protected LinkTeaser(Parcel in) {
		super(in);
		// Must come after super(in), matching the order in which writeToParcel writes url after
		// the base fields.
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
}
