/*
 * Holds the URLs or identifiers of one image in several crops and sizes, one string per JSON key
 * such as "16to9_small" or "1to1_medium". An instance is filled in one of three ways: by Jackson
 * through the field annotations, by the JSONObject constructor, or by rebuilding it from an
 * Android Parcel. The class also implements Serializable, so it can travel as a whole through Java
 * serialization. Getters and setters only pass the fields through. The one rule to keep is that
 * the Parcel constructor and writeToParcel handle the fields in the same order.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With ignoreUnknown, Jackson skips JSON keys that have no matching field instead of failing, so a
 * payload with extra variants still deserializes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageVariants implements Serializable, Parcelable {

    /**
     * Each field takes the value of the JSON key named in its annotation and stays null when the
     * key is absent from the input.
     */
    @JsonProperty("image_small")
    private String variantImageSmall;

    @JsonProperty("image_medium")
    private String variantImageMedium;

    @JsonProperty("16to9")
    private String variant16to9;

    @JsonProperty("16to9_medium")
    private String variant16to9Medium;

    @JsonProperty("16to9_small")
    private String variant16to9Small;

    @JsonProperty("Xto9")
    private String variantXto9;

    @JsonProperty("Xto9_medium")
    private String variantXto9Medium;

    @JsonProperty("16toX")
    private String variant16toX;

    @JsonProperty("16toX_medium")
    private String variant16toXMedium;

    @JsonProperty("4to3")
    private String variant4to3;

    @JsonProperty("4to3_small")
    private String variant4to3Small;

    @JsonProperty("4to3_medium")
    private String variant4to3Medium;

    @JsonProperty("4to3_retina")
    private String variant4to3Retina;

    @JsonProperty("1to1")
    private String variant1to1;

    @JsonProperty("1to1_small")
    private String variant1to1Small;

    @JsonProperty("1to1_medium")
    private String variant1to1Medium;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the annotated
     * fields.
     */
    public ImageVariants(){}

    /**
     * Each key is tested with has() before getString, because getString throws JSONException for a
     * missing key. A missing key leaves its field null rather than aborting the whole object. The
     * keys match the Jackson annotations, so both parsing paths fill the same fields.
     */
    public ImageVariants(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("16to9")) {
            this.variant16to9 = jsonObject.getString("16to9");
        }
        if (jsonObject.has("16to9_medium")) {
            this.variant16to9Medium = jsonObject.getString("16to9_medium");
        }
        if (jsonObject.has("16to9_small")) {
            this.variant16to9Small = jsonObject.getString("16to9_small");
        }
        if (jsonObject.has("Xto9")) {
            this.variantXto9 = jsonObject.getString("Xto9");
        }
        if (jsonObject.has("Xto9_medium")) {
            this.variantXto9Medium = jsonObject.getString("Xto9_medium");
        }
        if (jsonObject.has("16toX")) {
            this.variant16toX = jsonObject.getString("16toX");
        }
        if (jsonObject.has("16toX_medium")) {
            this.variant16toXMedium = jsonObject.getString("16toX_medium");
        }
        if (jsonObject.has("4to3")) {
            this.variant4to3 = jsonObject.getString("4to3");
        }
        if (jsonObject.has("4to3_small")) {
            this.variant4to3Small = jsonObject.getString("4to3_small");
        }
        if (jsonObject.has("4to3_medium")) {
            this.variant4to3Medium = jsonObject.getString("4to3_medium");
        }
        if (jsonObject.has("4to3_retina")) {
            this.variant4to3Retina = jsonObject.getString("4to3_retina");
        }
        if (jsonObject.has("1to1")) {
            this.variant1to1 = jsonObject.getString("1to1");
        }
        if (jsonObject.has("1to1_small")) {
            this.variant1to1Small = jsonObject.getString("1to1_small");
        }
        if (jsonObject.has("1to1_medium")) {
            this.variant1to1Medium = jsonObject.getString("1to1_medium");
        }
        if (jsonObject.has("image_small")) {
            this.variantImageSmall = jsonObject.getString("image_small");
        }
        if (jsonObject.has("image_medium")) {
            this.variantImageMedium = jsonObject.getString("image_medium");
        }
    }

    public String getVariantImageSmall() {
        return variantImageSmall;
    }

    public void setVariantImageSmall(String variantImageSmall) {
        this.variantImageSmall = variantImageSmall;
    }

    public String getVariantImageMedium() {
        return variantImageMedium;
    }

    public void setVariantImageMedium(String variantImageMedium) {
        this.variantImageMedium = variantImageMedium;
    }

    public String getVariant16to9() {
        return variant16to9;
    }

    public void setVariant16to9(String variant16to9) {
        this.variant16to9 = variant16to9;
    }

    public String getVariant16to9Medium() {
        return variant16to9Medium;
    }

    public void setVariant16to9Medium(String variant16to9Medium) {
        this.variant16to9Medium = variant16to9Medium;
    }

    public String getVariant16to9Small() {
        return variant16to9Small;
    }

    public void setVariant16to9Small(String variant16to9Small) {
        this.variant16to9Small = variant16to9Small;
    }

    public String getVariantXto9() {
        return variantXto9;
    }

    public void setVariantXto9(String variantXto9) {
        this.variantXto9 = variantXto9;
    }

    public String getVariant16toX() {
        return variant16toX;
    }

    public void setVariant16toX(String variant16toX) {
        this.variant16toX = variant16toX;
    }

    public String getVariantXto9Medium() {
        return variantXto9Medium;
    }

    public void setVariantXto9Medium(String variantXto9Medium) {
        this.variantXto9Medium = variantXto9Medium;
    }

    public String getVariant16toXMedium() {
        return variant16toXMedium;
    }

    public void setVariant16toXMedium(String variant16toXMedium) {
        this.variant16toXMedium = variant16toXMedium;
    }

    public String getVariant4to3() {
        return variant4to3;
    }

    public void setVariant4to3(String variant4to3) {
        this.variant4to3 = variant4to3;
    }

    public String getVariant4to3Small() {
        return variant4to3Small;
    }

    public void setVariant4to3Small(String variant4to3Small) {
        this.variant4to3Small = variant4to3Small;
    }

    public String getVariant4to3Medium() {
        return variant4to3Medium;
    }

    public void setVariant4to3Medium(String variant4to3Medium) {
        this.variant4to3Medium = variant4to3Medium;
    }

    public String getVariant4to3Retina() {
        return variant4to3Retina;
    }

    public void setVariant4to3Retina(String variant4to3Retina) {
        this.variant4to3Retina = variant4to3Retina;
    }

    public String getVariant1to1() {
        return variant1to1;
    }

    public void setVariant1to1(String variant1to1) {
        this.variant1to1 = variant1to1;
    }

    public String getVariant1to1Small() {
        return variant1to1Small;
    }

    public void setVariant1to1Small(String variant1to1Small) {
        this.variant1to1Small = variant1to1Small;
    }

    public String getVariant1to1Medium() {
        return variant1to1Medium;
    }

    public void setVariant1to1Medium(String variant1to1Medium) {
        this.variant1to1Medium = variant1to1Medium;
    }

    /**
     * Strings are read in exactly the order writeToParcel writes them. This order is not the
     * declaration order: the 16toX pair comes before the Xto9 pair, and image_small and
     * image_medium come last. A new field must be added at the same position in both methods, or
     * every later string lands in the wrong field.
     */
    protected ImageVariants(Parcel in) {
        variant16to9 = in.readString();
        variant16to9Medium = in.readString();
        variant16to9Small = in.readString();
        variant16toX = in.readString();
        variant16toXMedium = in.readString();
        variantXto9 = in.readString();
        variantXto9Medium = in.readString();
        variant4to3 = in.readString();
        variant4to3Small = in.readString();
        variant4to3Medium = in.readString();
        variant4to3Retina = in.readString();
        variant1to1 = in.readString();
        variant1to1Small = in.readString();
        variant1to1Medium = in.readString();
        variantImageSmall = in.readString();
        variantImageMedium = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel. newArray
     * only allocates a typed array of the requested size.
     */
    public static final Creator<ImageVariants> CREATOR = new Creator<ImageVariants>() {
        @Override
        public ImageVariants createFromParcel(Parcel in) {
            return new ImageVariants(in);
        }

        @Override
        public ImageVariants[] newArray(int size) {
            return new ImageVariants[size];
        }
    };

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and it reads back as null, so variants that were never set
        // survive the round trip unchanged.
        dest.writeString(variant16to9);
        dest.writeString(variant16to9Medium);
        dest.writeString(variant16to9Small);
        dest.writeString(variant16toX);
        dest.writeString(variant16toXMedium);
        dest.writeString(variantXto9);
        dest.writeString(variantXto9Medium);
        dest.writeString(variant4to3);
        dest.writeString(variant4to3Small);
        dest.writeString(variant4to3Medium);
        dest.writeString(variant4to3Retina);
        dest.writeString(variant1to1);
        dest.writeString(variant1to1Small);
        dest.writeString(variant1to1Medium);
        dest.writeString(variantImageSmall);
        dest.writeString(variantImageMedium);
    }
}
