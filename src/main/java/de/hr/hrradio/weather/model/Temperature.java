package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Highest and lowest temperature of a day in degrees Celsius.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Temperature {

	private String high;

	private String low;

	public String getHigh() {
		return high;
	}

	public String getLow() {
		return low;
	}
}
