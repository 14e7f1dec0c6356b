package de.hr.appcommonslibrary.sophora.service;

/**
 * Enthält die allgemeinen Endpunkt-der-API-Links der App.
 */
public class ServiceEndpointConstants {
	/** The setting appcommons.baseContext points a run at another server. */
	public static final String BASE_CONTEXT = System.getProperty("appcommons.baseContext", "https://app.hessenschau.de");
	public static final String BASE_WEB_CONTEXT = "https://www.hessenschau.de";

	/**
	 * Serves the object with the "serviceList" map read by
	 * ExternalServiceService.getExternalServices.
	 */
	public static final String EXTERNAL_SERVICES = BASE_CONTEXT + "/index~externalServiceList.json";

	public static final String IMPRESSUM_WEB = BASE_WEB_CONTEXT + "/app/hessenschau-app-impressum--datenschutz,app-impressum-datenschutz-100.html";
}
