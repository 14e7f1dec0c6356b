package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageTeaser implements Parcelable, Serializable, ParagraphBoxItem {

    @JsonProperty("sophora:id")
    private String id;

    @JsonProperty("hr:title")
    private String title;

    @JsonProperty("hr:copyright")
    private String copyright;

    @JsonProperty("sophora-extension:caption")
    private String caption;

    @JsonProperty("sophora-extension:captionHtml")
    private String captionHtml;

    @JsonProperty("imageVariantUrls")
    private ImageVariants imageVariants;

    /**
     * Derived from the variants: true when getFallbackImageUrl returns a URL; it is not written to
     * the parcel.
     */
    private boolean hasImage = false;

    public ImageTeaser() {

    }

    /**
     * Every key is optional, and absent keys leave their fields null; the variants must be parsed
     * before hasImage is computed at the end, because the flag is derived from them.
     */
    public ImageTeaser(JSONObject jobj) throws JSONException {

        final String SOPHORA_ID = "sophora:id";
        final String TITLE = "hr:title";
        final String COPYRIGHT = "hr:copyright";
        final String CAPTION = "sophora-extension:caption";
        final String CAPTION_HTML = "sophora-extension:captionHtml";
        final String IMAGE_VARIANTS = "imageVariantUrls";

        if (jobj.has(SOPHORA_ID)) {
            this.id = jobj.getString(SOPHORA_ID);
        }

        if (jobj.has(TITLE)) {
            this.title = jobj.getString(TITLE);
        }

        if (jobj.has(COPYRIGHT)) {
            this.copyright = jobj.getString(COPYRIGHT);
        }

        if (jobj.has(CAPTION)) {
            this.caption = jobj.getString(CAPTION);
        }

        if (jobj.has(CAPTION_HTML)) {
            this.captionHtml = jobj.getString(CAPTION_HTML);
        }

        if (jobj.has(IMAGE_VARIANTS)) {
            this.imageVariants = new ImageVariants(jobj.getJSONObject(IMAGE_VARIANTS));
        }

        this.hasImage = this.getFallbackImageUrl() != null;
    }

    @Override
    public PrimaryType getPrimaryType() {
        return PrimaryType.IMAGE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public ImageVariants getImageVariants() {
        return imageVariants;
    }

    /**
     * Recomputes hasImage so the cached flag follows the new variants; passing null makes it
     * false.
     */
    public void setImageVariants(ImageVariants imageVariants) {
        this.imageVariants = imageVariants;
        this.hasImage = this.getFallbackImageUrl() != null;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaptionHtml() {
        return captionHtml;
    }

    public void setCaptionHtml(String captionHtml) {
        this.captionHtml = captionHtml;
    }

    public boolean hasImage() {
        return this.hasImage;
    }

    /**
     * The priority order is variant16to9, 16to9Medium and 16to9Small, then 16toX and 16toXMedium,
     * then Xto9 and Xto9Medium, then ImageMedium and ImageSmall. The 4to3 and 1to1 variants are
     * never consulted, so an image with only a 4to3 URL gives null here and hasImage false,
     * although get4To3BigImageUrl still returns that URL.
     */
    public String getFallbackImageUrl() {
        if (imageVariants == null) {
            return null;
        }

        if (imageVariants.getVariant16to9() != null) {
            return imageVariants.getVariant16to9();
        }

        if (imageVariants.getVariant16to9Medium() != null) {
            return imageVariants.getVariant16to9Medium();
        }

        if (imageVariants.getVariant16to9Small() != null) {
            return imageVariants.getVariant16to9Small();
        }

        if (imageVariants.getVariant16toX() != null) {
            return imageVariants.getVariant16toX();
        }

        if (imageVariants.getVariant16toXMedium() != null) {
            return imageVariants.getVariant16toXMedium();
        }

        if (imageVariants.getVariantXto9() != null) {
            return imageVariants.getVariantXto9();
        }

        if (imageVariants.getVariantXto9Medium() != null) {
            return imageVariants.getVariantXto9Medium();
        }

        if (imageVariants.getVariantImageMedium() != null) {
            return imageVariants.getVariantImageMedium();
        }

        if (imageVariants.getVariantImageSmall() != null) {
            return imageVariants.getVariantImageSmall();
        }
        return null;
    }

    public String getBigImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        // When variant16to9 is absent, the fallback chain starts over, so the result is the first
        // of 16to9Medium, 16to9Small and the later variants that is set.
        if (imageVariants.getVariant16to9() != null) {
            return imageVariants.getVariant16to9();
        }
        return getFallbackImageUrl();
    }

    public String getArdSmallImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        // Prefers the ImageSmall variant, which the fallback chain otherwise tries last; for
        // example, with 16to9Medium and ImageSmall both set, this returns ImageSmall while
        // getFallbackImageUrl returns 16to9Medium.
        if (imageVariants.getVariantImageSmall() != null) {
            return imageVariants.getVariantImageSmall();
        }
        return getFallbackImageUrl();
    }

    public String getArdMediumImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        // Prefers the ImageMedium variant; without it, the fallback chain applies and may return a
        // 16to9 or Xto9 URL instead.
        if (imageVariants.getVariantImageMedium() != null) {
            return imageVariants.getVariantImageMedium();
        }
        return getFallbackImageUrl();
    }

    public String getMediumImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        if (imageVariants.getVariant16to9Medium() != null) {
            return imageVariants.getVariant16to9Medium();
        }
        return getFallbackImageUrl();
    }

    public String getSmallImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        if (imageVariants.getVariant16to9Small() != null) {
            return imageVariants.getVariant16to9Small();
        }
        return getFallbackImageUrl();
    }

    public String get4To3BigImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        // The 4to3 getters, like the 1to1 getters below, fall back to variants of other kinds when
        // their own variant is missing, so callers may receive a URL from a different variant than
        // the one they asked for.
        if (imageVariants.getVariant4to3() != null) {
            return imageVariants.getVariant4to3();
        }
        return getFallbackImageUrl();
    }

    public String get4To3MediumImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        if (imageVariants.getVariant4to3Medium() != null) {
            return imageVariants.getVariant4to3Medium();
        }
        return getFallbackImageUrl();
    }

    public String get4To3SmallImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        if (imageVariants.getVariant4to3Small() != null) {
            return imageVariants.getVariant4to3Small();
        }
        return getFallbackImageUrl();
    }

    public String get1To1BigImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        if (imageVariants.getVariant1to1() != null) {
            return imageVariants.getVariant1to1();
        }
        return getFallbackImageUrl();
    }

    public String get1To1MediumImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        if (imageVariants.getVariant1to1Medium() != null) {
            return imageVariants.getVariant1to1Medium();
        }
        return getFallbackImageUrl();
    }

    public String get1To1SmallImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        if (imageVariants.getVariant1to1Small() != null) {
            return imageVariants.getVariant1to1Small();
        }
        return getFallbackImageUrl();
    }

    public String getGalleryImageUrl() {
        if (imageVariants == null) {
            return null;
        }
        // Tries Xto9 and then Xto9Medium before the general chain; for example, with only
        // 16to9Small and Xto9Medium set, this returns Xto9Medium where getFallbackImageUrl would
        // return 16to9Small.
        if (imageVariants.getVariantXto9() != null) {
            return imageVariants.getVariantXto9();
        }
        if (imageVariants.getVariantXto9Medium() != null) {
            return imageVariants.getVariantXto9Medium();
        }
        return getFallbackImageUrl();
    }

    // Parcelable Implementation

    protected ImageTeaser(Parcel in) {
        // Reads in the same order writeToParcel writes; imageVariants is restored with readValue
        // and the ImageVariants class loader, and hasImage is recomputed afterwards because it is
        // never written to the parcel.
        id = in.readString();
        title = in.readString();
        copyright = in.readString();
        caption = in.readString();
        captionHtml = in.readString();
        imageVariants = (ImageVariants) in.readValue(ImageVariants.class.getClassLoader());
        hasImage = getFallbackImageUrl() != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel format, so any change to it needs the same change in
        // the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(copyright);
        dest.writeString(caption);
        dest.writeString(captionHtml);
        dest.writeValue(imageVariants);
    }

    public static final Creator<ImageTeaser> CREATOR = new Creator<ImageTeaser>() {
        @Override
        public ImageTeaser createFromParcel(Parcel in) {
            return new ImageTeaser(in);
        }

        @Override
        public ImageTeaser[] newArray(int size) {
            return new ImageTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
