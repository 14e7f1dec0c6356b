/*
 * Fetches a URL's body as text with a GET request, consulting the SQLite-backed JsonCache first
 * and storing each fresh response there. get asks getCachedJson, which returns only entries
 * younger than one minute; otherwise it opens a connection from HttpUtil, reads the stream line by
 * line, and writes the result to the cache before returning it. A 404 surfaces as HttpException
 * with code 404, and other stream failures propagate as IOException.
 */
package de.hr.appcommonslibrary.networking.service;

import android.content.Context;

import de.hr.appcommonslibrary.networking.model.JsonCache;
import de.hr.appcommonslibrary.networking.model.JsonCacheEntry;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;

public class HttpJsonClient
{
	/**
	 * Liest JSON aus der angegebenen URL und liefert es als String zurueck
	 * 
	 * @param urlString		URL in Stringform
	 * @return				Empfangener String
	 */
	public static String get(Context context, String urlString) throws IOException
	{
		// A null URL returns null without touching the cache or the network.
		if(urlString == null)
		{
			return null;
		}
		else
		{
			String cachedJSON = getCachedJson(context, urlString);
			
			if(cachedJSON != null)
			{
				return cachedJSON;
			}
		}

		HttpURLConnection connection = null;
		InputStream inputStream = null;
		String jsonOutputString;
		
		try
		{
			connection = HttpUtil.createHttpURLConnection(urlString, "GET");
			connection.connect();
			inputStream = connection.getInputStream();
			int responseCode = connection.getResponseCode();
			
			if(responseCode >= 400)
			{
				throw new HttpException("HTTP error", responseCode);
			}
			else
			{
				jsonOutputString = convertStreamToString(inputStream);
				
				// Write new cache entry
				putJsonToCache(context, urlString, jsonOutputString);
			}
		}
		catch(FileNotFoundException fnfe)
		{
			// HttpURLConnection.getInputStream throws FileNotFoundException for a 404 response,
			// and it is mapped here to an HttpException with that code.
			throw new HttpException(fnfe, 404);
		}
		finally
		{
			if(inputStream != null)
			{
				inputStream.close();
			}
			
			if(connection != null)
			{
				connection.disconnect();
			}
		}
		
		return jsonOutputString;
	}
	
	private static void putJsonToCache(Context context, String urlString, String json)
	{
		JsonCache databaseHandler = new JsonCache(context);
		databaseHandler.putJson(urlString, json);
	}
	
	private static String getCachedJson(Context context, String urlString)
	{
		JsonCache databaseHandler = new JsonCache(context);
		JsonCacheEntry cacheEntry = databaseHandler.getJson(urlString);
		
		if(cacheEntry != null)
		{
			// An entry stored at time t is served while now is before t plus one minute. One
			// stored at 10:00:00 is returned at 10:00:59 but not at 10:01:00, and get then
			// refetches it and overwrites it.
			Calendar calendarChacheTimeStamp = Calendar.getInstance();
			calendarChacheTimeStamp.setTime(new Date(cacheEntry.getTimestamp()));
			Calendar calendarCurrentTimeStamp = Calendar.getInstance();
			// Cache-Eintrag ist eine Minute lang gueltig
			calendarChacheTimeStamp.add(Calendar.MINUTE, 1);
			System.out.println("cachedTimestamp: " + calendarChacheTimeStamp.getTime() );
			System.out.println("currentTimestamp: " + calendarCurrentTimeStamp.getTime() );
			if (calendarChacheTimeStamp.getTimeInMillis() > calendarCurrentTimeStamp.getTimeInMillis())
			{
				return cacheEntry.getJson();
			}
		}
		
		return null;
	}
	
	private static String convertStreamToString(InputStream is)throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder output = new StringBuilder();
		String line = null;
	
		try
		{
			// readLine strips line terminators, so "\n" is appended to each line. A non-empty
			// result therefore always ends with a newline, and CRLF input comes out as LF.
			while((line = reader.readLine()) != null)
			{
	            output.append(line + "\n");
			}
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return output.toString();
	}
}
