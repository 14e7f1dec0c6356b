/*
 * Common base for parsed Sophora documents. The constructor reads the shared fields from a JSON
 * object, where every key except "jcr:primaryType" is optional. Subclasses call super first, then
 * read their own keys, and build their teaser in getTeaser, usually through
 * fillWithTeaserBaseMetadata. Date fields are kept as the raw strings and are parsed by
 * HSDateFormatter only when a *AsDate getter is called.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentBase {

	private String sophoraId;
	private String primaryType;
	private String title;
	private String combinedTitle;
	private String topline;
	private String shorttext;
	private String publicationDate;
	private String modificationDate;
	private String jsonUrl;
	private String sharingUrl;
	private String programRefName;
	private String programRefDate;
	/**
	 * A primitive, so it is false whenever "hr:programRefTime" is absent.
	 */
	private boolean programRefTime;
	private Copytext copytext;
	private ImageTeaser image;
	/**
	 * Both lists start empty, so their getters return an empty list rather than null when the keys
	 * are missing, unless a setter has replaced them.
	 */
	private List<String> sources = new ArrayList<>();
	private List<AuthorItem> authorItems = new ArrayList<>();
	private boolean displayPageLead = true; // default if the server doesn't deliver the value

	/**
	 * Any key whose value has the wrong type makes a getString, getBoolean or getJSON* call throw
	 * JSONException, which aborts the whole construction.
	 */
	public DocumentBase(JSONObject sophoraContentElementItem) throws JSONException, IOException {

		// read JSON

		if (sophoraContentElementItem.has("sophora:id"))
			sophoraId = sophoraContentElementItem.getString("sophora:id");
		
		// The only required key; getString throws JSONException when it is missing.
		primaryType = sophoraContentElementItem.getString("jcr:primaryType");

		if (sophoraContentElementItem.has("hr:title"))
			title = sophoraContentElementItem.getString("hr:title");
	
		if (sophoraContentElementItem.has("hr:combinedTitle"))
			combinedTitle = sophoraContentElementItem.getString("hr:combinedTitle");
		
		if (sophoraContentElementItem.has("hr:shorttext"))
			shorttext = sophoraContentElementItem.getString("hr:shorttext");
		
		if (sophoraContentElementItem.has("hr:topline"))
			topline = sophoraContentElementItem.getString("hr:topline");
		
		if (sophoraContentElementItem.has("jsonUrl"))
			jsonUrl = sophoraContentElementItem.getString("jsonUrl");

		if (sophoraContentElementItem.has("sharingUrl"))
		{
			sharingUrl = sophoraContentElementItem.getString("sharingUrl");

			if (sharingUrl != null)
			{
				sharingUrl = sharingUrl.replace("http://app.", "http://");
				sharingUrl = sharingUrl.replace("https://app.", "https://");
			}
		}

		if (sophoraContentElementItem.has("publicationDate"))
			publicationDate = sophoraContentElementItem.getString("publicationDate");

		if (sophoraContentElementItem.has("modificationDate"))
			modificationDate = sophoraContentElementItem.getString("modificationDate");

		if (sophoraContentElementItem.has("hr:programRefName"))
			programRefName = sophoraContentElementItem.getString("hr:programRefName");

		if (sophoraContentElementItem.has("hr:programRefDate"))
			programRefDate = sophoraContentElementItem.getString("hr:programRefDate");

		if (sophoraContentElementItem.has("hr:programRefTime"))
			programRefTime = sophoraContentElementItem.getBoolean("hr:programRefTime");

		if (sophoraContentElementItem.has("hr:copytext"))
			copytext = new Copytext(sophoraContentElementItem.getJSONObject("hr:copytext"));

		if (sophoraContentElementItem.has("hr-nt:image"))
			image = new ImageTeaser(sophoraContentElementItem.getJSONObject("hr-nt:image"));

		if (sophoraContentElementItem.has("hr:source"))
		{
			JSONArray sourcesArray = sophoraContentElementItem.getJSONArray("hr:source");

			// Each element is read with getString, so the list order follows the JSON array.
			for (int i = 0; i < sourcesArray.length(); i++)
			{
				sources.add(sourcesArray.getString(i));
			}
		}

		if (sophoraContentElementItem.has("authorItems"))
		{
			JSONArray authorItemsArray = sophoraContentElementItem.getJSONArray("authorItems");

			for (int i = 0; i < authorItemsArray.length(); i++)
			{
				// Each element must be a JSON object; any other value makes getJSONObject throw.
				authorItems.add(new AuthorItem(authorItemsArray.getJSONObject(i)));
			}
		}

		// default displaying of page lead is set in property
		if (! sophoraContentElementItem.isNull("hr:displayPageLead"))
		{
			// if present, use the server's value
			displayPageLead = sophoraContentElementItem.optBoolean("hr:displayPageLead");
		}

	}

	/**
	 * Copies primary type, titles, topline, shorttext, URLs, image, dates, author items and the
	 * page-lead flag onto the teaser; sophoraId, the programRef fields, copytext and sources are
	 * not copied.
	 */
	public void fillWithTeaserBaseMetadata(TeaserBase teaser){
		teaser.setPrimaryTypeString(this.getPrimaryType());
		teaser.setCombinedTitle(this.getCombinedTitle());

		teaser.setJsonUrl(this.getJsonUrl());
		teaser.setSharingUrl(this.getSharingUrl());
		teaser.setTitle(this.getTitle());
		teaser.setTopline(this.getTopline());
		teaser.setShorttext(this.getShorttext());
		teaser.setImage(this.getImage());
		teaser.setPublicationDate(this.getPublicationDate());
		teaser.setModificationDate(this.getModificationDate());
		teaser.setAuthorItems(this.getAuthorItems());
		teaser.setDisplayPageLead(this.isDisplayPageLead());
	}

	/**
	 * Each subclass builds its own teaser type here.
	 */
	abstract public TeaserBase getTeaser();

	public String getSophoraId()
	{
		return sophoraId;
	}

	public void setSophoraId(String sophoraId)
	{
		this.sophoraId = sophoraId;
	}

	public String getPrimaryType(){
		return primaryType;
	}

	public void setPrimaryType(String primaryType){
		this.primaryType = primaryType;
	}


	public String getTitle(){
		return title;
	}


	public void setTitle(String title){
		this.title = title;
	}

	
	public String getCombinedTitle(){
		return combinedTitle;
	}


	public void setCombinedTitle(String combinedTitle){
		this.combinedTitle = combinedTitle;
	}

	public String getTopline(){
		return topline;
	}
	
	public void setTopline(String topline){
		this.topline = topline;
	}
	
	public String getShorttext(){
		return shorttext;
	}
	
	public void setShorttext(String shorttext){
		this.shorttext = shorttext;
	}
	
	public String getPublicationDate(){
		return publicationDate;
	}


	public void setPublicationDate(String publicationDate){
		this.publicationDate = publicationDate;
	}

	public String getModificationDate(){
		return modificationDate;
	}

	public void setModificationDate(String modificationDate){
		this.modificationDate = modificationDate;
	}

	public ImageTeaser getImage(){
		return image;
	}
	
	public void setImage(ImageTeaser image){
		this.image = image;
	}

	public Copytext getCopytext()
	{
		return copytext;
	}

	public void setCopytext(Copytext copytext)
	{
		this.copytext = copytext;
	}

	public String getJsonUrl(){
		return jsonUrl;
	}
	
	public void setJsonUrl(String jsonUrl){
		this.jsonUrl = jsonUrl;
	}

	public String getSharingUrl(){
		return sharingUrl;
	}
	
	public void setSharingUrl(String sharingUrl){
		this.sharingUrl = sharingUrl;
	}

	public String getProgramRefName()
	{
		return programRefName;
	}

	public void setProgramRefName(String programRefName)
	{
		this.programRefName = programRefName;
	}

	public boolean isProgramRefTime()
	{
		return programRefTime;
	}

	public void setProgramRefTime(boolean programRefTime)
	{
		this.programRefTime = programRefTime;
	}

	public List<String> getSources()
	{
		return sources;
	}

	public void setSources(List<String> sources)
	{
		this.sources = sources;
	}

	public List<AuthorItem> getAuthorItems()
	{
		return authorItems;
	}

	public void setAuthorItems(List<AuthorItem> authorItems)
	{
		this.authorItems = authorItems;
	}

	public String getProgramRefDate()
	{
		return programRefDate;
	}

	public void setProgramRefDate(String programRefDate)
	{
		this.programRefDate = programRefDate;
	}

	public boolean isDisplayPageLead()
	{
		return displayPageLead;
	}

	public void setDisplayPageLead(boolean displayPageLead)
	{
		this.displayPageLead = displayPageLead;
	}

	/**
	 * Parsed again on every call; publicationDate is null when the JSON lacked the key.
	 */
	public Date getPublicationDateAsDate() {
		return HSDateFormatter.parseDateString(publicationDate);
	}

	public Date getModificationDateAsDate() {
		return HSDateFormatter.parseDateString(modificationDate);
	}

	/**
	 * programRefDate holds the raw "hr:programRefDate" string, or null.
	 */
	public Date getProgramRefDateAsDate() {
		return HSDateFormatter.parseDateString(programRefDate);
	}

}
