/*
 * Models one playlist item read from JSON, with type, title, artist, timing and artist image, plus
 * client-side fields (state, isActive, reliableTcs) that Jackson skips. getId joins the raw id
 * with the start time when timecodes are reliable, and equality compares that id together with
 * state and the active flag unless told to ignore them. copy duplicates every field and calls
 * ArtistImage.copy for the image.
 */
package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Track implements Serializable
{
	private String id;
	private Type type;
	private String title;
	private String artist;
	private String artistDisplayString;
	private String composer;
	private Long start;
	// duration in seconds
	private long duration;
	private Long end;
	private ArtistImage artistImage;
	// optional values
	@JsonIgnore
	private State state;
	@JsonIgnore
	private boolean isActive = false;

	/**
	 * Defaults to true, so getId appends the start time unless this is switched off.
	 */
	@JsonIgnore
	private boolean reliableTcs = true;

	public Track()
	{
	}

	public Track(final String id, final Type type)
	{
		this.id = id;
		this.type = type;
	}

	public String getId()
	{
		// Append the start time when the timecodes are reliable
		if (start != null && reliableTcs)
		{
			// Example: id "abc" with start 1500 gives "abc1500"; with no start or with reliableTcs
			// false it stays "abc".
			return id + String.valueOf(start);
		}
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getArtist()
	{
		return artist;
	}

	public void setArtist(String artist)
	{
		this.artist = artist;
	}

	public String getArtistDisplayString()
	{
		if (artistDisplayString == null)
		{
			// Falls back to artist, or to an empty string when artist is null or empty, so this
			// never returns null.
			return artist == null || artist.isEmpty() ? "" : artist;
		}
		return artistDisplayString;
	}

	public void setArtistDisplayString(String artistDisplayString)
	{
		this.artistDisplayString = artistDisplayString;
	}

	public String getComposer()
	{
		return composer;
	}

	public void setComposer(String composer)
	{
		this.composer = composer;
	}

	public Long getStart()
	{
		return start;
	}

	public void setStart(Long start)
	{
		this.start = start;
	}

	public long getDuration()
	{
		// Stored in seconds but returned in milliseconds: 215 becomes 215000, while setDuration
		// takes seconds.
		return duration * 1000;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public Long getEnd()
	{
		return end;
	}

	public void setEnd(Long end)
	{
		this.end = end;
	}

	public State getState()
	{
		return state;
	}

	public void setState(State state)
	{
		this.state = state;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean active)
	{
		isActive = active;
	}

	public String getThumbnailUrl()
	{
		if (artistImage != null && artistImage.getVariants() != null)
		{
			// Uses the S variant; with no image or no variants the result is null.
			return artistImage.getVariants().getS();
		}
		else{
			return null;
		}
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public ArtistImage getArtistImage()
	{
		return artistImage;
	}

	public void setArtistImage(ArtistImage artistImage)
	{
		this.artistImage = artistImage;
	}

	private boolean jumpRightsAvailable()
	{
		// Only MUSIC tracks lack jump rights; a null type counts as having them.
		return !(type == Type.MUSIC);
	}

	public boolean isJumpable()
	{
		// FUTURE tracks are never jumpable; a null state does not block a jump.
		return jumpRightsAvailable() && state != State.FUTURE;
	}

	public boolean isReliableTcs()
	{
		return reliableTcs;
	}

	public void setReliableTcs(boolean reliableTcs)
	{
		this.reliableTcs = reliableTcs;
	}

	/**
	 * Simple toString method. If title and artist are not null it will return the concatenated title and artist string.
	 */
	@Override
	public String toString()
	{
		if (this.title != null && this.artist != null)
		{
			return this.title + " - " + this.artist;
		}
		else if (this.title != null)
		{
			return this.title;
		}
		else
		{
			// An artist without a title also gives an empty string.
			return "";
		}
	}

	public boolean equals(Object o, boolean ignoreState)
	{
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		Track that = (Track) o;
		// getId includes the start time, so two tracks with the same raw id but different starts
		// differ here when timecodes are reliable.
		boolean result = Objects.equals(getId(), that.getId());
		result = this.isActive == that.isActive ? result : false;
		result = this.state == that.state ? result : false;
		// With ignoreState true, only the ids decide; otherwise isActive and state must match as
		// well.
		return ignoreState ? Objects.equals(getId(), that.getId()) : result;
	}

	@Override
	public boolean equals(Object o)
	{
		return equals(o, false);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id, state, isActive);
	}

	public Track copy()
	{
		Track tmp = new Track();
		tmp.id = this.id;
		tmp.type = this.type;
		tmp.title = this.title;
		tmp.artist = this.artist;
		tmp.artistDisplayString = this.artistDisplayString;
		tmp.composer = this.composer;
		tmp.start = this.start;
		tmp.end = this.end;
		tmp.duration = this.duration;
		// The image is copied through ArtistImage.copy, not shared by reference; the other fields
		// are strings, numbers or enums.
		tmp.artistImage = this.artistImage != null ? this.artistImage.copy() : null;
		tmp.state = this.state;
		tmp.isActive = this.isActive;
		tmp.reliableTcs = this.reliableTcs;
		return tmp;
	}

	public enum State
	{
		FUTURE, PRESENT, LAST, PAST
	}

	// Unknown values fall back to UNKNOWN
	public enum Type
	{
		/**
		 * The default takes effect only when the ObjectMapper enables
		 * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE.
		 */
		MUSIC, NEWS, ANCHOR, WEATHER, TRAFFIC, EPG, DUMMY, @JsonEnumDefaultValue UNKNOWN
	}
}
