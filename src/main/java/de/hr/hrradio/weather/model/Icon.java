package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A weather symbol for a time of day; type is its code "1" to "42".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Icon {

	private String time;

	private String type;

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}
}
