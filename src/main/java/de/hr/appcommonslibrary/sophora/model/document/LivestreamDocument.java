/*
 * Parses a livestream document: the base fields plus an optional provider key, duration and media
 * URL, each null when its key is absent. getTeaser puts these into a LivestreamTeaser.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.LivestreamTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LivestreamDocument extends DocumentBase
{
	private String providerKey;
	private String duration;
	private String mediaUrl;

	public LivestreamDocument(JSONObject sophoraContentElementItem) throws JSONException, IOException
	{
		super(sophoraContentElementItem);
		if (sophoraContentElementItem.has("hr:providerKey"))
			providerKey = sophoraContentElementItem.getString("hr:providerKey");

		if (sophoraContentElementItem.has("hr:duration"))
			duration = sophoraContentElementItem.getString("hr:duration");

		if (sophoraContentElementItem.has("mediaUrl"))
			mediaUrl = sophoraContentElementItem.getString("mediaUrl");
		}

	/**
	 * The teaser gets providerKey and mediaUrl plus the base metadata; duration stays on the
	 * document only.
	 */
	public TeaserBase getTeaser(){
		LivestreamTeaser livestreamTeaser = new LivestreamTeaser();
		livestreamTeaser.setProviderKey(this.getProviderKey());
		livestreamTeaser.setMediaUrl(mediaUrl);
		// Called after the livestream fields are set, and it does not touch those two fields.
		this.fillWithTeaserBaseMetadata(livestreamTeaser);
		return livestreamTeaser;
	}

	public String getProviderKey()
	{
		return providerKey;
	}

	public void setProviderKey(String providerKey)
	{
		this.providerKey = providerKey;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}
}
