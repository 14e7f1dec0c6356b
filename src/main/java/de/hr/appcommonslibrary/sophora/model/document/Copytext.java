package de.hr.appcommonslibrary.sophora.model.document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body text of a document ("hr:copytext"): its paragraphs in JSON order, under
 * "sophora-extension:paragraph". Without that key the list stays empty, never null.
 */
public class Copytext
{
	private List<Paragraph> paragraphs = new ArrayList<>();

	public Copytext(JSONObject copytext) throws JSONException, IOException
	{
		if (copytext.has("sophora-extension:paragraph"))
		{
			JSONArray paragraphsArray = copytext.getJSONArray("sophora-extension:paragraph");
			for (int i = 0; i < paragraphsArray.length(); i++)
			{
				paragraphs.add(new Paragraph(paragraphsArray.getJSONObject(i)));
			}
		}
	}

	public List<Paragraph> getParagraphs()
	{
		return paragraphs;
	}
}
