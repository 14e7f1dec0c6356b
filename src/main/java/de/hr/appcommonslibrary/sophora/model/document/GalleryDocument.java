/*
 * Parses a gallery document: the base fields, then one ImageTeaser for each element of
 * "galleryImages", in array order.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDocument extends DocumentBase 
{
	/**
	 * Stays empty when "galleryImages" is absent.
	 */
	private List<ImageTeaser> imageTeasers = new ArrayList<>();
	
	public GalleryDocument(JSONObject sophoraContentElementItem) throws JSONException, IOException
	{
		 super(sophoraContentElementItem);

		if (sophoraContentElementItem.has("galleryImages"))
		{
			JSONArray galleryImages = sophoraContentElementItem.getJSONArray("galleryImages");

			for (int i = 0; i < galleryImages.length(); i++) {
				imageTeasers.add(new ImageTeaser(galleryImages.getJSONObject(i)));
			}
		}
	}

	/**
	 * A plain TeaserBase holding only the base metadata; the gallery images are not placed on it.
	 */
	public TeaserBase getTeaser(){
		TeaserBase teaser = new TeaserBase();
		this.fillWithTeaserBaseMetadata(teaser);
		return teaser;
	}
}
