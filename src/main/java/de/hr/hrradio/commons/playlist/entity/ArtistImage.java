package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The artist image of a track: its variants' URLs and the copyright line.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArtistImage implements Serializable
{
	private ArtistImageVariants variants;
	private String copyright;

	public ArtistImageVariants getVariants()
	{
		return variants;
	}

	public void setVariants(ArtistImageVariants variants)
	{
		this.variants = variants;
	}

	public String getCopyright()
	{
		return copyright;
	}

	public void setCopyright(String copyright)
	{
		this.copyright = copyright;
	}

	public ArtistImage copy()
	{
		ArtistImage tmp = new ArtistImage();
		// Null variants stay null in the copy and are not dereferenced.
		tmp.variants = this.variants != null ? this.variants.copy() : null;
		tmp.copyright = this.copyright;
		return tmp;
	}
}
