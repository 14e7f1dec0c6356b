package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The forecast of one city: id is the City key, region the id of its Report, and one Day each of
 * type "today", "tomorrow", "trend" and "extendedTrend".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Forecast {

	private String id;

	private String region;

	private List<Day> day;

	public String getId() {
		return id;
	}

	public String getRegion() {
		return region;
	}

	public List<Day> getDay() {
		return day;
	}
}
