/*
 * Fetches teaser JSON over HTTP and builds either teaser groups or top topics from it. getTeaser
 * accepts two shapes: a page with an hr:columnGroup array, where each column group becomes one
 * TeaserGroup, or a page with a flat teasers array, which becomes a single group. In both shapes
 * filterEmptyGroups drops groups left without teasers before the list is returned.
 */
package de.hr.appcommonslibrary.sophora.service;

import android.content.Context;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.model.teaser.TopTopic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service zum Abfragen von Teasergruppen oder Topthemen.
 */
public class TeaserService {

	/**
	 * Gibt eine Liste von Teaser-Gruppen zurück.
	 */
	public static List<TeaserGroup> getTeaser(final Context context, final String jsonUrl) throws IOException, JSONException {
		List<TeaserGroup> teaserGroups = new ArrayList<>();
		String result = HttpJsonClient.get(context, jsonUrl);
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.has("hr:columnGroup")) {
			JSONArray columnGroupsJSONArray = jsonObject.getJSONArray("hr:columnGroup");
			for (int i = 0; i < columnGroupsJSONArray.length(); i++) {
				JSONObject jsonColumnGroupObject = columnGroupsJSONArray.getJSONObject(i);

				// A teasers value whose text is [null], an array holding only null, marks an empty
				// column group and is skipped, so TeaserGroup never parses it.
				if(jsonColumnGroupObject.has("teasers") && ! jsonColumnGroupObject.getString("teasers").trim().equals("[null]")) {
					teaserGroups.add(new TeaserGroup(jsonColumnGroupObject));
				}
			}
		} else {
			// The same guard for the flat shape. The group is added to the list first and is
			// filled afterwards through getTeasers.
			if(jsonObject.has("teasers") && ! jsonObject.getString("teasers").trim().equals("[null]")) {
				TeaserGroup teaserGroup = new TeaserGroup();
				teaserGroups.add(teaserGroup);
				JSONArray columnGroupsJSONArray = jsonObject.getJSONArray("teasers");
				for (int i = 0; i < columnGroupsJSONArray.length(); i++) {
					// getString gives the text null for a JSON null entry, which is skipped here
					// because getJSONObject would throw on it.
					if(columnGroupsJSONArray.getString(i).trim().equals("null")) {continue;}
					TeaserBase teaser = TeaserBase.parseTeaser(columnGroupsJSONArray.getJSONObject(i));
					// Entries for which parseTeaser returns null are left out of the group.
					if(teaser != null) {
						teaserGroup.getTeasers().add(teaser);
					}
				}
			}
		}
		filterEmptyGroups(teaserGroups);
		return teaserGroups;
	}

	/**
	 * Entferne gruppen, die keine Teaser haben
	 */
	private static void filterEmptyGroups(List<TeaserGroup> teaserGroups) {
		// Removes through the iterator, which avoids ConcurrentModificationException while
		// deleting during the walk. Example: groups with 3, 0 and 2 teasers leave two groups.
		final ListIterator<TeaserGroup> teaserGroupListIterator = teaserGroups.listIterator();
		while (teaserGroupListIterator.hasNext()) {
			TeaserGroup group = teaserGroupListIterator.next();
			if (group.getTeasers().isEmpty()) {
				teaserGroupListIterator.remove();
			}
		}
	}

	/**
	 * Gibt die Liste der Topthemen zurück.
	 */
	public static List<TopTopic> getTopTopics(Context context, final String jsonUrl) throws IOException, JSONException {
		List<TopTopic> topTopics = new ArrayList<>();
		String result = HttpJsonClient.get(context, jsonUrl);
		JSONObject jsonObject = new JSONObject(result);
		// Without hr:topTopics the result is an empty list, not an error. The loop reuses
		// jsonObject for each entry, so the page object is no longer referenced after the first
		// pass.
		if (jsonObject.has("hr:topTopics")) {
			JSONArray jsonArray = jsonObject.getJSONArray("hr:topTopics");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				TopTopic topTopic = new TopTopic(jsonObject);
				topTopics.add(topTopic);
			}
		}
		return topTopics;
	}
}
