/*
 * Linear equality lookups: a Report by id in a Weather's report list, and a City constant by name
 * or by key. Each returns the first match, or null when nothing matches.
 */
package de.hr.hrradio.weather.util;

import de.hr.hrradio.weather.model.City;
import de.hr.hrradio.weather.model.Report;
import de.hr.hrradio.weather.model.Weather;

public class WeatherUtil {

	public static Report findReport(Weather weather, String reportId) {
		for (Report report : weather.getReports().getReport()) {
			if (report.getId().equals(reportId)) {
				return report;
			}
		}
		return null;
	}

	public static City getCityByName(String cityName) {
		for (City city : City.values()) {
			if (city.getName().equals(cityName)) {
				return city;
			}
		}
		return null;
	}

	public static City getCityByKey(String cityKey) {
		for (City city : City.values()) {
			if (city.getKey().equals(cityKey)) {
				return city;
			}
		}
		return null;
	}

}
