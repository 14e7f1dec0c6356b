package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Root of the forecast feed: the date of the data ("yyyy-MM-dd HH:mm"), the regional report
 * texts and one forecast per city.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Weather {

	private String date;

	private Reports reports;

	private Forecasts forecasts;

	public String getDate() {
		return date;
	}

	public Reports getReports() {
		return reports;
	}

	public Forecasts getForecasts() {
		return forecasts;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Reports {

		private List<Report> report;

		public List<Report> getReport() {
			return report;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Forecasts {

		private List<Forecast> forecast;

		public List<Forecast> getForecast() {
			return forecast;
		}
	}
}
