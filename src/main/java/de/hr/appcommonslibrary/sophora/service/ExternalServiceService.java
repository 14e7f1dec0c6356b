/*
 * Reads the external service configuration either from the CMS endpoint or from a JSON file
 * bundled in the app assets. Both paths take the serviceList object out of the top-level JSON and
 * hand its text to deserializeToExternalServiceList, which turns each name–value pair into one
 * ExternalService.
 */
package de.hr.appcommonslibrary.sophora.service;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.sophora.model.ExternalService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service zum Abfragen von Einträgen für Externe Dienste.
 */
public class ExternalServiceService {

	public static List<ExternalService> getExternalServices(final Context context) throws
			IOException, JSONException {
		// Throws IOException or JSONException when the request fails or serviceList is missing;
		// retrying is up to the caller.
		String result = HttpJsonClient.get(context, ServiceEndpointConstants.EXTERNAL_SERVICES);
		JSONObject jsonObject = new JSONObject(result);
		String serviceListJson = jsonObject.getJSONObject("serviceList").toString();
		List<ExternalService> externalServices = deserializeToExternalServiceList(serviceListJson);
		return externalServices;
	}

	/**
	 * Liest die Daten für externe Dienste aus der lokalen json-Datei aus.
	 * Siehe /assets/externalService
	 */
	public static List<ExternalService> getLocalExternalServices(final Context context)
			throws IOException, JSONException {
		InputStream inputStream = context.getAssets().open("externalService/externalServices.json");
		// The buffer is sized by available() and filled by one read call, and the bytes are then
		// decoded as UTF-8.
		int size = inputStream.available();
		byte[] bytes = new byte[size];
		inputStream.read(bytes);
		inputStream.close();
		String jsonContent = new String(bytes, "UTF-8");
		JSONObject jsonObject = new JSONObject(jsonContent);
		String serviceListJson = jsonObject.getJSONObject("serviceList").toString();
		List<ExternalService> result = deserializeToExternalServiceList(serviceListJson);
		return result;
	}

	/**
	 * Deserialisiert eine JSON Map zu einer ExternalService-Liste.
	 */
	private static List<ExternalService> deserializeToExternalServiceList(final String jsonServiceList)
			throws IOException {
		List<ExternalService> externalServices = new ArrayList<>();
		ObjectMapper mapper = new ObjectMapper();
		// Jackson reads the object into a HashMap, so the order of the resulting list follows the
		// map's iteration order, not the order in the JSON.
		Map<String, Object> configMap = mapper.readValue(jsonServiceList, HashMap.class);
		for(Map.Entry<String, Object> configEntry : configMap.entrySet()) {
			// Each value is cast to String, so a number or nested object as value throws
			// ClassCastException. An empty serviceList gives an empty list.
			ExternalService externalService = new ExternalService(configEntry.getKey(),
					(String) configEntry.getValue());
			externalServices.add(externalService);
		}
		return externalServices;
	}
}
