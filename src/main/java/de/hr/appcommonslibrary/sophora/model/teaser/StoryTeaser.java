/*
 * Models a teaser of primary type STORY by adding to TeaserBase the raw "sophora:contentType"
 * string, its parsed ContentType and an optional TeaserLead. Objects come from the JSON
 * constructor, from Jackson through the annotated field, or from a Parcel. Only the JSON
 * constructor and setContentTypeString fill contentType right away, so getContentType parses it
 * lazily for the other paths. getPlayableTeaserLead picks the lead video or audio whose own image
 * matches the lead image.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
@JsonIgnoreProperties(ignoreUnknown=true)
public class StoryTeaser extends TeaserBase {

    // Separate from the private TeaserSize field of TeaserBase. It is parceled behind a presence
    // byte, so a null value survives the round trip.
    private Integer teaserSize;

    private boolean hasPhoto;

    private boolean hasVideo;

    private boolean hasAudio;

    private boolean hasComment;

	@JsonProperty("sophora:contentType")
    private String contentTypeString;

    // Derived from contentTypeString and never parceled, so it is null after unparceling or
    // Jackson binding until getContentType rebuilds it.
    private ContentType contentType;

    private TeaserLead teaserLead;

	@SuppressWarnings("unused")
    public StoryTeaser(){}

	@SuppressWarnings("unused")
    public StoryTeaser(JSONObject json) throws JSONException {
        // The base constructor throws JSONException when "jcr:primaryType" is missing, so no
        // StoryTeaser is built from such JSON.
        super(json);

	    if (json.has("sophora:contentType")){
		    this.contentTypeString = json.getString("sophora:contentType");
	    }

	    if (json.has("teaserLead")){
            this.teaserLead = new TeaserLead(json.getJSONObject("teaserLead"));
        }

        //parse content type to enum
        this.contentType = ContentType.parse(this.contentTypeString);
    }

    public ContentType getContentType() {
        if(this.contentType == null)
            this.contentType = ContentType.parse(this.contentTypeString);
        return contentType;
    }

    public String getContentTypeString() {
        return contentTypeString;
    }

    public void setContentTypeString(String contentType) {
        this.contentTypeString = contentType;
        //parse content type to enum
        this.contentType = ContentType.parse(this.contentTypeString);
    }

    public TeaserLead getTeaserLead() {
        return teaserLead;
    }

    public void setTeaserLead(TeaserLead teaserLead) {
        this.teaserLead = teaserLead;
    }

    // Returns the lead video when its own image id equals the lead image id, otherwise the lead
    // audio under the same test, otherwise null. For example, lead image "a" with video image "b"
    // and audio image "a" yields the audio.
    public PlayableTeaser getPlayableTeaserLead(){
        TeaserLead teaserLead = this.getTeaserLead();
        if(teaserLead == null) return null;

        if(this.equalsTeaserImage(teaserLead.getVideo(), teaserLead.getImage()))
            return teaserLead.getVideo();
        else if(this.equalsTeaserImage(teaserLead.getAudio(), teaserLead.getImage()))
            return teaserLead.getAudio();

        return null;
    }

    // False when either side is null or the teaser has no image id, so two missing ids never count
    // as a match.
    private boolean equalsTeaserImage(TeaserBase teaser, ImageTeaser imageTeaser){
        if(teaser == null || imageTeaser == null) return false;
        if(this.getImageId(teaser) != null)
            return this.getImageId(teaser).equals(imageTeaser.getId());

        return false;
    }

    private String getImageId(TeaserBase teaser){
        if(teaser == null || teaser.getImage() == null) return null;
        return teaser.getImage().getId();
    }

    // Reads the base fields first and then its own fields in exactly the order writeToParcel
    // writes them.
    protected StoryTeaser(Parcel in) {
        super(in);
        teaserSize = in.readByte() == 0x00 ? null : in.readInt();
        hasPhoto = in.readByte() != 0x00;
        hasVideo = in.readByte() != 0x00;
        hasAudio = in.readByte() != 0x00;
        hasComment = in.readByte() != 0x00;
        contentTypeString = in.readString();
        teaserLead = (TeaserLead) in.readValue(TeaserLead.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (teaserSize == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(teaserSize);
        }
        dest.writeByte((byte) (hasPhoto ? 0x01 : 0x00));
        dest.writeByte((byte) (hasVideo ? 0x01 : 0x00));
        dest.writeByte((byte) (hasAudio ? 0x01 : 0x00));
        dest.writeByte((byte) (hasComment ? 0x01 : 0x00));
        dest.writeString(contentTypeString);
        dest.writeValue(teaserLead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StoryTeaser> CREATOR = new Parcelable.Creator<StoryTeaser>() {
        @Override
        public StoryTeaser createFromParcel(Parcel in) {
            return new StoryTeaser(in);
        }

        @Override
        public StoryTeaser[] newArray(int size) {
            return new StoryTeaser[size];
        }
    };
}
