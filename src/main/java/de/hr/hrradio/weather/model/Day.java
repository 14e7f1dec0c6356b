package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One day of a forecast with its temperatures and icons ("morning", "midday", "evening"; the
 * trend days show only their first icon).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Day {

	private String type;

	private String displayString;

	private Temperature temperature;

	private List<Icon> icon;

	public String getType() {
		return type;
	}

	public String getDisplayString() {
		return displayString;
	}

	public Temperature getTemperature() {
		return temperature;
	}

	public List<Icon> getIcon() {
		return icon;
	}
}
