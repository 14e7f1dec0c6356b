package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The URLs of an artist image: l (large, the big player) and s (small, thumbnails).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArtistImageVariants implements Serializable
{
	private String l;
	private String s;

	public String getL()
	{
		return l;
	}

	public void setL(String l)
	{
		this.l = l;
	}

	public String getS()
	{
		return s;
	}

	public void setS(String s)
	{
		this.s = s;
	}

	public ArtistImageVariants copy()
	{
		ArtistImageVariants tmp = new ArtistImageVariants();
		tmp.l = this.l;
		tmp.s = this.s;
		return tmp;
	}
}
