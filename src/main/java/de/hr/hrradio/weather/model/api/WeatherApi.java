/*
 * Fetches the forecast URL from the loaded service config and maps the JSON onto Weather with a
 * new ObjectMapper on every call.
 */
package de.hr.hrradio.weather.model.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.weather.model.Weather;

import java.io.IOException;

/**
 * Loads the forecast feed as JSON and maps it with Jackson.
 */
public class WeatherApi {

	public static Weather getWeather(Context context) throws IOException {
		String jsonString = HttpJsonClient.get(context, ServiceUrlLoader.URL_CONFIG.getWeatherForecast());

		// Jackson's parse errors extend IOException, so they leave through the same throws clause
		// as the request.
		return new ObjectMapper().readValue(jsonString, Weather.class);
	}
}
