/*
 * Parses an audio entry: DocumentBase reads the shared fields, and the constructor then reads the
 * optional audio keys, leaving each field null when its key is absent. getTeaser copies these
 * values, plus the base metadata, into an AudioTeaser.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.AudioTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDocument extends DocumentBase
{
	private String mediaUrl;
	private String copyright;
	private String duration;
	private String airdateDate;
	/**
	 * A boxed Boolean, so an absent key stays null and remains distinct from false.
	 */
	private Boolean airdateWithoutTime;
	private String audioAuthor;

	public AudioDocument(JSONObject sophoraContentElementItem) throws JSONException, IOException
	{
		super(sophoraContentElementItem);

		if (sophoraContentElementItem.has("mediaUrl"))
		{
			mediaUrl = sophoraContentElementItem.getString("mediaUrl");
		}

		if (sophoraContentElementItem.has("hr:copyright"))
		{
			copyright = sophoraContentElementItem.getString("hr:copyright");
		}

		if (sophoraContentElementItem.has("hr:audioAuthor"))
		{
			audioAuthor = sophoraContentElementItem.getString("hr:audioAuthor");
		}

		if (sophoraContentElementItem.has("hr:duration"))
		{
			duration = sophoraContentElementItem.getString("hr:duration");
		}

		if (sophoraContentElementItem.has("airdateDate"))
		{
			airdateDate = sophoraContentElementItem.getString("airdateDate");
		}

		if (sophoraContentElementItem.has("airdateWithoutTime"))
		{
			// org.json getBoolean throws JSONException if the value is neither a boolean nor a
			// string convertible to one.
			airdateWithoutTime = sophoraContentElementItem.getBoolean("airdateWithoutTime");
		}
	}

	public TeaserBase getTeaser(){
		AudioTeaser audioTeaser = new AudioTeaser();
		audioTeaser.setMediaUrl(this.getMediaUrl());
		audioTeaser.setCopyright(this.getCopyright());
		// audioAuthor has no getter, so the field is read directly.
		audioTeaser.setAudioAuthor(audioAuthor);
		audioTeaser.setDuration(this.getDuration());
		audioTeaser.setAirdateDate(this.getAirdateDate());
		audioTeaser.setAirdateWithoutTime(this.getAirdateWithoutTime());
		// fillWithTeaserBaseMetadata also sets the shorttext from the document.
		this.fillWithTeaserBaseMetadata(audioTeaser);
		// This must come after the fill; if the two lines were swapped, the document's shorttext
		// would reach the teaser.
		audioTeaser.setShorttext(null); // ignore shorttext of audio documents
		return audioTeaser;
	}

	public String getMediaUrl()
	{
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl)
	{
		this.mediaUrl = mediaUrl;
	}

	public String getCopyright()
	{
		return copyright;
	}

	public void setCopyright(String copyright)
	{
		this.copyright = copyright;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getAirdateDate()
	{
		return airdateDate;
	}

	public void setAirdateDate(String airdateDate)
	{
		this.airdateDate = airdateDate;
	}

	public Boolean getAirdateWithoutTime()
	{
		return airdateWithoutTime;
	}

	public void setAirdateWithoutTime(Boolean airdateWithoutTime)
	{
		this.airdateWithoutTime = airdateWithoutTime;
	}


}
