/*
 * Extends TeaserBase with an ordered list of ImageTeaser entries for a gallery. Jackson fills the
 * list from galleryImages, the JSONObject constructor can build it, or it can be restored from a
 * Parcel. The parcel form writes a presence byte before the list, so a null list is restored as
 * null rather than as an empty list.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GalleryTeaser extends TeaserBase implements Serializable, Parcelable, ParagraphBoxItem {

    @JsonProperty("galleryImages")
    private List<ImageTeaser> images;

    public GalleryTeaser() {
        this.images = new ArrayList<>();
    }

    /**
     * Reads the TeaserBase part first, matching writeToParcel; a flag of 0x01 means a list
     * follows, and any other value means images was null.
     */
    protected GalleryTeaser(Parcel in) {
        super(in);
        if (in.readByte() == 0x01) {
            images = new ArrayList<ImageTeaser>();
            in.readList(images, ImageTeaser.class.getClassLoader());
        } else {
            images = null;
        }
    }

    public GalleryTeaser(JSONObject jobj) throws JSONException {
        super(jobj);
        this.images = new ArrayList<>();

        final String GALLERY_IMAGES = "galleryImages";

        // This key is required: a missing or non-array galleryImages makes getJSONArray throw
        // JSONException, while an empty array yields an empty list.
        JSONArray jsonArray = jobj.getJSONArray(GALLERY_IMAGES);
        for (int i = 0; i < jsonArray.length(); i++) {
            this.images.add(new ImageTeaser(jsonArray.getJSONObject(i)));
        }
    }

    public List<ImageTeaser> getImages() {
        return images;
    }

    public void setImages(List<ImageTeaser> images) {
        this.images = images;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (images == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(images);
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<GalleryTeaser> CREATOR = new Creator<GalleryTeaser>() {
        @Override
        public GalleryTeaser createFromParcel(Parcel in) {
            return new GalleryTeaser(in);
        }

        @Override
        public GalleryTeaser[] newArray(int size) {
            return new GalleryTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
