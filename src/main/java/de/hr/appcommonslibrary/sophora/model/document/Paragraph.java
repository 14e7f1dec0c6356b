/*
 * Holds one content block parsed from JSON: its primary type and style, which are required, and
 * optional text, title, cite author and nested paragraph box. Each instance also gets a random
 * client id that is not taken from the JSON.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When Jackson maps this class, JSON properties without a matching member are skipped instead of
 * causing an error; the org.json constructor below does not use this annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Paragraph
{
	public static String STYLE_PARAGRAPH = "paragraph";
	public static String STYLE_PARAGRAPH_TEXT = "paragraphText";
	public static String STYLE_INFO = "Infobox";
	public static String STYLE_QUOTE = "cite";
	public static String STYLE_HEADLINE = "headline";

	private String clientId;
	private String primaryType;
	private String style;
	private String text;
	private String title;
	private String citeAuthor;
	private ParagraphBox paragraphBox;

	public Paragraph(JSONObject contentBlockItem) throws JSONException, IOException
	{
		// A new UUID is drawn for each construction, so two Paragraphs parsed from the same JSON
		// get different ids.
		clientId = UUID.randomUUID().toString();

		// Both this key and the style key are required; a missing one makes getString throw
		// JSONException.
		primaryType = contentBlockItem.getString("jcr:primaryType");
		style = contentBlockItem.getString("sophora-extension:style");

		if (contentBlockItem.has("sophora-extension:text"))
			text = contentBlockItem.getString("sophora-extension:text");

		if (contentBlockItem.has("hr:title"))
			title = contentBlockItem.getString("hr:title");

		if (contentBlockItem.has("hr:citeAuthor"))
			citeAuthor = contentBlockItem.getString("hr:citeAuthor");

		// The nested box object is handed to ParagraphBox for parsing; getJSONObject throws if the
		// value is not an object.
		if (contentBlockItem.has("sophora-extension:paragraphbox"))
		{
			JSONObject paragraphBoxJSON = contentBlockItem.getJSONObject("sophora-extension:paragraphbox");
			paragraphBox = new ParagraphBox(paragraphBoxJSON);
		}
	}

	public String getPrimaryType()
	{
		return primaryType;
	}

	public void setPrimaryType(String primaryType)
	{
		this.primaryType = primaryType;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public ParagraphBox getParagraphBox()
	{
		return paragraphBox;
	}

	public void setParagraphBox(ParagraphBox paragraphBox)
	{
		this.paragraphBox = paragraphBox;
	}

	public String getCiteAuthor()
	{
		return citeAuthor;
	}

	public void setCiteAuthor(String citeAuthor)
	{
		this.citeAuthor = citeAuthor;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * There is no setter, so the id stays fixed for the object's lifetime.
	 */
	public String getClientId()
	{
		return clientId;
	}
}
