/*
 * Holds an author reference (title, Sophora id, JSON URL and an optional ImageTeaser) that is
 * parsed from a JSONObject and passed between Android components as a Parcelable. ImageTeaser's
 * own JSON constructor parses the nested image. In the parcel, the image is written and read as a
 * single value after the three strings.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorTeaser implements Parcelable {

    private String title;

    private String sophoraId;

    private String jsonUrl;

    private ImageTeaser image;

    /**
     * Each key is optional and leaves its field null when it is absent; if the image key is
     * present but its value is not a JSON object, getJSONObject throws JSONException.
     */
    public AuthorTeaser(JSONObject jobj) throws JSONException {

        final String JSON_URL = "jsonUrl";
        final String TITLE = "hr:title";
        final String SOPHORA_ID = "sophora:id";
        final String IMAGE = "hr-nt:image";

        if(jobj.has(JSON_URL)) {
            this.jsonUrl = jobj.getString(JSON_URL);
        }

        if(jobj.has(TITLE)) {
            this.title = jobj.getString(TITLE);
        }

        if(jobj.has(SOPHORA_ID)) {
            this.sophoraId = jobj.getString(SOPHORA_ID);
        }

        if(jobj.has(IMAGE)) {
            this.image = new ImageTeaser(jobj.getJSONObject(IMAGE));
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSophoraId() {
        return sophoraId;
    }

    public void setSophoraId(String sophoraId) {
        this.sophoraId = sophoraId;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public ImageTeaser getImage() {
        return image;
    }

    public void setImage(ImageTeaser image) {
        this.image = image;
    }

    // Parcelable Implementation

    protected AuthorTeaser(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; readValue needs
        // ImageTeaser's class loader to rebuild the image, and it returns null when null was
        // written.
        title = in.readString();
        sophoraId = in.readString();
        jsonUrl = in.readString();
        image = (ImageTeaser) in.readValue(ImageTeaser.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(sophoraId);
        dest.writeString(jsonUrl);
        dest.writeValue(image);
    }

    @SuppressWarnings("unused")
    public static final Creator<AuthorTeaser> CREATOR = new Creator<AuthorTeaser>() {
        @Override
        public AuthorTeaser createFromParcel(Parcel in) {
            return new AuthorTeaser(in);
        }

        @Override
        public AuthorTeaser[] newArray(int size) {
            return new AuthorTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
