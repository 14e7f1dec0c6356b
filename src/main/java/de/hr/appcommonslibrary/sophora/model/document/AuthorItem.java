/*
 * Pairs an author teaser with text that follows the author's name, read either from JSON or from a
 * Parcel. getDisplayString joins the two into a single line, returning null when there is nothing
 * to show.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import de.hr.appcommonslibrary.sophora.model.teaser.AuthorTeaser;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorItem implements Parcelable
{
	private AuthorTeaser author;
	private String textAfterAuthor;

	public AuthorItem(JSONObject authorItem) throws JSONException
	{
		if (authorItem.has("hr-nt:author"))
		{
			author = new AuthorTeaser(authorItem.getJSONObject("hr-nt:author"));
		}

		if (authorItem.has("hr:textAfterAuthor"))
		{
			textAfterAuthor = authorItem.getString("hr:textAfterAuthor");
		}
	}

	public AuthorTeaser getAuthor()
	{
		return author;
	}

	public void setAuthor(AuthorTeaser author)
	{
		this.author = author;
	}

	public String getTextAfterAuthor()
	{
		return textAfterAuthor;
	}

	public void setTextAfterAuthor(String textAfterAuthor)
	{
		this.textAfterAuthor = textAfterAuthor;
	}

	/**
	 * Get a string to display with the following format.
	 * "<author-title> <textAfterAuthor>"
	 * If a value is not set, it will not be part of the returned string.
	 */
	public String getDisplayString()
	{
		StringBuilder displayStringBuilder = new StringBuilder();

		if (author != null && author.getTitle() != null)
		{
			displayStringBuilder.append(author.getTitle());
		}

		if (textAfterAuthor != null)
		{
			// A space is added only when the title was appended first: title "A" with text "B"
			// gives "A B", and text "B" alone gives "B".
			if (! displayStringBuilder.toString().isEmpty())
			{
				displayStringBuilder.append(" ");
			}

			displayStringBuilder.append(textAfterAuthor);
		}

		String displayString = displayStringBuilder.toString();

		// Neither value, or only an empty text, yields "", which is returned as null.
		return  ! displayString.isEmpty() ? displayString : null;
	}

	// CREATOR

	public static final Parcelable.Creator<AuthorItem> CREATOR = new Parcelable.Creator<AuthorItem>()
	{
		@Override
		public AuthorItem createFromParcel(Parcel in)
		{
			return new AuthorItem(in);
		}

		@Override
		public AuthorItem[] newArray(int size)
		{
			return new AuthorItem[size];
		}
	};

	/**
	 * Fields must be read in the same order writeToParcel writes them: author value first, then
	 * the text.
	 */
	protected AuthorItem(Parcel in)
	{
		author = (AuthorTeaser)in.readValue(AuthorTeaser.class.getClassLoader());
		textAfterAuthor = in.readString();
	}

	@Override
	public int describeContents()
	{
		// 0 signals that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(author);
		dest.writeString(textAfterAuthor);
	}
}
