/*
 * Holds the fields shared by every teaser and fills them in one of three ways: from org.json input
 * in the JSON constructor, from Jackson through the annotated fields, or from a Parcel.
 * parseTeaser reads "jcr:primaryType" and hands the whole object to the matching subclass
 * constructor; StoryTeaser, for example, passes it on to the JSON constructor here for the common
 * fields. The raw primary type string and its PrimaryType are kept together: the setter reparses
 * the string, and getPrimaryType fills the enum lazily when only the string was set. Display
 * helpers derive a combined title, an author line, a label flag and dates from the stored strings.
 * Subclasses that parcel extra fields must call this class's parcel methods first, since both
 * sides follow one fixed field order.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.AuthorItem;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;
import de.hr.appcommonslibrary.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeaserBase implements Serializable, Parcelable {

    @JsonProperty("sophora:id")
    private String sophoraId;

    @JsonProperty("jcr:primaryType")
    private String primaryTypeString;

    /**
     * Parsed form of primaryTypeString. setPrimaryTypeString keeps it in sync, and getPrimaryType
     * fills it lazily when it is null.
     */
    private PrimaryType primaryType;

    @JsonProperty("jsonUrl")
    private String jsonUrl;

    @JsonProperty("webviewUrl")
    private String webviewUrl;

    @JsonProperty("sharingUrl")
    private String sharingUrl;

    @JsonProperty("hr:title")
    private String title;

    @JsonProperty("hr:combinedTitle")
    private String combinedTitle;

    @JsonProperty("hr:topline")
    private String topline;

    @JsonProperty("hr:shorttext")
    private String shorttext;

    @JsonProperty("publicationDate")
    private String publicationDate;

    @JsonProperty("modificationDate")
    private String modificationDate;

    @JsonProperty("structureNode")
    private String structureNode;

    @JsonProperty("hr-nt:image")
    private ImageTeaser image;

    private MediaInfo mediaInfo;

    /**
     * Set only through its setter in the shown code and parceled as a single byte.
     */
    private boolean overrideInDocument = false;

    /**
     * Defaults to true and stays true when "hr:displayPageLead" is absent or JSON null.
     */
    private boolean displayPageLead = true;

    /**
     * Starts empty rather than null, but setAuthorItems and unparceling can make it null, which is
     * why getAuthorDisplayString and writeToParcel check for null.
     */
    private List<AuthorItem> authorItems = new ArrayList<>();

    /**
     * Not read from JSON here; only the setter and the parcel round trip fill it.
     */
    private TeaserSize teaserSize;

    @SuppressWarnings("unused")
    public TeaserBase(){}

    /**
     * Optional keys that are absent leave their fields null. "jcr:primaryType" is read with
     * getString, which throws JSONException when the key is missing.
     */
    public TeaserBase(JSONObject json) throws JSONException {

        if (json.has("sophora:id")) {
            this.sophoraId = json.getString("sophora:id");
        }

        this.primaryTypeString = json.getString("jcr:primaryType");
        this.primaryType = PrimaryType.parse(this.primaryTypeString);

        if (json.has("jsonUrl")) {
            this.jsonUrl = json.getString("jsonUrl");
        }

	    if (json.has("sharingUrl")) {
            String sharingUrlOld = json.getString("sharingUrl");
            if (sharingUrlOld != null) {
                String sharingUrlNew = sharingUrlOld.replace("http://app.", "http://");
                sharingUrlNew = sharingUrlNew.replace("https://app.", "https://");
                this.sharingUrl = sharingUrlNew;
            } else {
                this.sharingUrl = sharingUrlOld;
            }
	    }
        
        if (json.has("webviewUrl")) {
            this.webviewUrl = json.getString("webviewUrl");
        }

        if (json.has("hr:title")) {
            this.title = json.getString("hr:title");
        }

        if (json.has("hr:combinedTitle")) {
            this.combinedTitle = json.getString("hr:combinedTitle");
        }

        if (json.has("hr:topline")) {
            this.topline = json.getString("hr:topline");
        }

        if (json.has("hr:shorttext")) {
            this.shorttext = json.getString("hr:shorttext");
        }

        if (json.has("publicationDate")) {
            this.publicationDate = json.getString("publicationDate");
        }

        if (json.has("modificationDate")) {
            this.modificationDate = json.getString("modificationDate");
        }

        if(json.has("structureNode"))
            this.structureNode = json.getString("structureNode");

        if (json.has("hr-nt:image")) {
            this.image = new ImageTeaser(json.getJSONObject("hr-nt:image"));
        }

        if (json.has("mediaInfo")) {
            this.mediaInfo = new MediaInfo(json.getJSONObject("mediaInfo"));
        }

	    // isNull is true for a missing key as well as for JSON null, so both cases keep the
	    // default of true.
	    if (!json.isNull("hr:displayPageLead")) {
		    // optString turns a JSON boolean into its text, so true and "true" are parsed alike.
		    // An empty string counts as true, and any other text except "true" in any letter case,
		    // such as "yes", gives false.
		    String displayPageLeadString = json.optString("hr:displayPageLead");
		    if (displayPageLeadString != null)
			    if (!displayPageLeadString.isEmpty())
				    this.displayPageLead = Boolean.parseBoolean(displayPageLeadString);
			    else this.displayPageLead = true;
		    else this.displayPageLead = json.optBoolean("hr:displayPageLead");
	    }

        if (json.has("authorItems")) {
            JSONArray authorsArray = json.getJSONArray("authorItems");
            // Items are appended in array order to the initially empty list. An element that is
            // not a JSON object makes getJSONObject throw, which aborts the whole constructor.
            for(int i = 0; i < authorsArray.length(); i++)
                this.authorItems.add(new AuthorItem(authorsArray.getJSONObject(i)));
        }
    }

    public String getSophoraId() {
        return sophoraId;
    }

    public void setSophoraId(String sophoraId) {
        this.sophoraId = sophoraId;
    }

    public String getPrimaryTypeString() {
        return primaryTypeString;
    }

    public void setPrimaryTypeString(String primaryType) {
        this.primaryTypeString = primaryType;
        //parse PrimaryType to enum
        this.primaryType = PrimaryType.parse(this.primaryTypeString);
    }

    public PrimaryType getPrimaryType() {
        if(primaryType == null){
            //parse PrimaryType to enum
            primaryType = PrimaryType.parse(this.primaryTypeString);
        }
        return primaryType;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }

    public void setWebviewUrl(String webviewUrl) {
        this.webviewUrl = webviewUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Falls back in this order: a non-empty combinedTitle, then "topline: title" when both are
     * non-empty, then a non-empty title, then the empty string, so it never returns null. For
     * example, topline "Wetter" and title "Sturm" with no combinedTitle give "Wetter: Sturm".
     */
    public String getCombinedTitle() {
    	if(this.combinedTitle != null && !this.combinedTitle.isEmpty()) {
		    return combinedTitle;
	    }
    	else if(this.title != null && this.topline != null && !this.title.isEmpty() && !this.topline.isEmpty()){
    		return this.topline + ": " + this.title;
	    }
    	else if(this.title != null && !this.title.isEmpty()){
    		return this.title;
	    }
    	else {
    		return "";
	    }
    }

    public void setCombinedTitle(String combinedTitle) {
        this.combinedTitle = combinedTitle;
    }

    public String getTopline() {
        return topline;
    }

    public void setTopline(String topline) {
        this.topline = topline;
    }

    public String getShorttext() {
        return shorttext;
    }

    public void setShorttext(String shorttext) {
        this.shorttext = shorttext;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    public ImageTeaser getImage() {
        return image;
    }

    public void setImage(ImageTeaser image) {
        this.image = image;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public TeaserSize getTeaserSize() {
        return teaserSize;
    }

    public void setTeaserSize(TeaserSize teaserSize) {
        this.teaserSize = teaserSize;
    }

    public String getStructureNode() {
        return structureNode;
    }

    public void setStructureNode(String structureNode) {
        this.structureNode = structureNode;
    }

    public boolean isOverrideInDocument() {
        return overrideInDocument;
    }

    public void setOverrideInDocument(boolean overrideInDocument) {
        this.overrideInDocument = overrideInDocument;
    }

    public boolean isDisplayPageLead() {
        return displayPageLead;
    }

    public void setDisplayPageLead(boolean displayPageLead) {
        this.displayPageLead = displayPageLead;
    }

    public List<AuthorItem> getAuthorItems() {
        return authorItems;
    }

    public void setAuthorItems(List<AuthorItem> authorItems) {
        this.authorItems = authorItems;
    }

    /**
     * Also requires ImageTeaser.hasImage to be true, so an image object on its own is not enough.
     */
    public boolean hasImage(){
        return (this.image != null && this.image.hasImage());
    }

    public boolean isPlayable(){
        return this.getPrimaryType() == PrimaryType.LIVESTREAM
                || this.getPrimaryType() == PrimaryType.VIDEO
                || this.getPrimaryType() == PrimaryType.AUDIO
                || this.getPrimaryType() == PrimaryType.PODCAST_EPISODE;
    }

    /**
     * STORY teasers get a label unless their content type is ARTICLE or UNKNOWN; other types get
     * one only if they are VIDEO, AUDIO, LIVESTREAM or PODCAST_EPISODE. The cast needs every
     * STORY-typed object to be a StoryTeaser, as parseTeaser creates; a plain TeaserBase set to
     * that type would throw ClassCastException.
     */
    public boolean hasLabel(){
        if(this.getPrimaryType() == PrimaryType.STORY){
            return ((StoryTeaser)this).getContentType() != ContentType.ARTICLE
                    && ((StoryTeaser)this).getContentType() != ContentType.UNKNOWN;
        }else{
            switch(this.getPrimaryType()){
                case VIDEO:
                case AUDIO:
                case LIVESTREAM:
                case PODCAST_EPISODE:
                    return true;
            }

            return false;
        }
    }

    public Date getPublicationDateAsDate(){
        return HSDateFormatter.parseDateString(publicationDate);
    }

    public Date getModificationDateAsDate(){
        return HSDateFormatter.parseDateString(modificationDate);
    }

    /**
     * Uses the modification date whenever its string is set, even if that string fails to parse,
     * and only otherwise falls back to the publication date.
     */
    public Date getLastActualizeDate(){
        if(this.modificationDate != null)
            return getModificationDateAsDate();
        else
            return getPublicationDateAsDate();
    }

    /**
     * Collects the non-null display strings in list order and prefixes the comma-separated result
     * with "Von ". Returns null when the list is null, empty or yields no display string.
     */
    public String getAuthorDisplayString(){
        if(this.authorItems != null && !this.authorItems.isEmpty()){
            List<String> authorStrings = new ArrayList<>();
            for(AuthorItem authorItem : this.authorItems){
                String displayString = authorItem.getDisplayString();
                if(displayString != null)
                    authorStrings.add(displayString);
            }

            if(!authorStrings.isEmpty()){
                return "Von " + StringUtil.getCommaSeperatedString(authorStrings, true);
            }
        }

        return null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A presence byte of 1 comes
     * before the author list; any other value leaves authorItems null.
     */
    protected TeaserBase(Parcel in) {
        sophoraId = in.readString();
        primaryTypeString = in.readString();
        // primaryType is restored from the parcel as well, so getPrimaryType does not need to
        // reparse the string.
        primaryType = (PrimaryType) in.readValue(PrimaryType.class.getClassLoader());
        jsonUrl = in.readString();
        webviewUrl = in.readString();
        sharingUrl = in.readString();
        title = in.readString();
        combinedTitle = in.readString();
        topline = in.readString();
        shorttext = in.readString();
        publicationDate = in.readString();
        modificationDate = in.readString();
        structureNode = in.readString();
        image = (ImageTeaser) in.readValue(ImageTeaser.class.getClassLoader());
        mediaInfo = (MediaInfo) in.readValue(MediaInfo.class.getClassLoader());
        overrideInDocument = in.readByte() != 0x00;
        displayPageLead = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            authorItems = new ArrayList<AuthorItem>();
            in.readList(authorItems, AuthorItem.class.getClassLoader());
        } else {
            authorItems = null;
        }
        teaserSize = (TeaserSize) in.readValue(TeaserSize.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sophoraId);
        dest.writeString(primaryTypeString);
        // writeValue is used for the enums and nested objects because it writes a type tag first,
        // so null values are carried too.
        dest.writeValue(primaryType);
        dest.writeString(jsonUrl);
        dest.writeString(webviewUrl);
        dest.writeString(sharingUrl);
        dest.writeString(title);
        dest.writeString(combinedTitle);
        dest.writeString(topline);
        dest.writeString(shorttext);
        dest.writeString(publicationDate);
        dest.writeString(modificationDate);
        dest.writeString(structureNode);
        dest.writeValue(image);
        dest.writeValue(mediaInfo);
        dest.writeByte((byte) (overrideInDocument ? 0x01 : 0x00));
        dest.writeByte((byte) (displayPageLead ? 0x01 : 0x00));
        // The flag byte lets a null list survive the round trip as null, distinct from an empty
        // list.
        if (authorItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(authorItems);
        }
        dest.writeValue(teaserSize);
    }

    @SuppressWarnings("unchecked")
    public static TeaserBase parseTeaser(JSONObject json) throws JSONException, IOException {
        if(!json.has("jcr:primaryType")) return null;

        switch (PrimaryType.parse(json.getString("jcr:primaryType"))) {
            case FEED: return new FeedTeaser(json);
            case STORY: return new StoryTeaser(json);
            case VIDEO: return new VideoTeaser(json);
            case LIVESTREAM: return new LivestreamTeaser(json);
            case GALLERY: return new GalleryTeaser(json);
            case AUDIO: return new AudioTeaser(json);
            case PODCAST_EPISODE: return new PodcastEpisodeTeaser(json);
            case PODCAST_CHANNEL: return new PodcastChannelTeaser(json);
            case RADIO_PROGRAM: return new RadioProgramTeaser(json);
            case LINK: return new LinkTeaser(json);
            case EVENT: return new EventTeaser(json);
            case TICKER: return new TickerTeaser(json);
            case EVENT_TAG: return new EventTagTeaser(json);

            default: return null;
        }
    }

    /**
     * Builds a plain TeaserBase, so a subclass that must come back as its own type needs its own
     * CREATOR, as StoryTeaser has.
     */
    public static final Creator<TeaserBase> CREATOR = new Creator<TeaserBase>() {
        @Override
        public TeaserBase createFromParcel(Parcel in) {
            return new TeaserBase(in);
        }

        @Override
        public TeaserBase[] newArray(int size) {
            return new TeaserBase[size];
        }
    };
}
