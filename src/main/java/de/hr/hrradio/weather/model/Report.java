package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The forecast text for one region; forecasts name it by its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Report {

	private String id;

	private String text;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
