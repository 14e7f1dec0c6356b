/*
 * Keeps the user's favourite transport routes as one JSON array string under a single key in the
 * default shared preferences. Persisting serialises the list with Jackson. Loading parses it back
 * into TransportRoute objects. Load returns an empty list when nothing is stored or the stored
 * text cannot be parsed, and persist logs serialisation errors instead of throwing.
 */
package de.hr.hrradio.traffic.model.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.hrradio.traffic.model.TransportRoute;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class TransportUserPreferenceManager {

    private final Context context;

    private final String favoriteTransportRoutesKey = "favoriteTransportRoutes";


    public TransportUserPreferenceManager(Context context) {
        this.context = context;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public List<TransportRoute> loadFavoriteTransportRoutes(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String jsonString = sharedPref.getString(favoriteTransportRoutesKey, null);
        if (jsonString != null) {
            try {
                // Arrays.asList gives a fixed-size list, so callers that add or remove entries get
                // UnsupportedOperationException.
                TransportRoute[] favoriteTransportRoutes = new ObjectMapper().readValue(jsonString, TransportRoute[].class);
                return Arrays.asList(favoriteTransportRoutes);

            } catch (Exception e) {
                // Unreadable data is only logged; the stored string stays, and the caller gets an
                // empty list.
                Log.e(TransportUserPreferenceManager.class.getName(), "Die gespeicherten TransportRoutes konnten nicht aus den Preferences geladen werden", e);
            }
        }

        return Collections.emptyList();
    }


    public void persistFavoriteTransportRoutes(List<TransportRoute> favoriteTransportRoutes) throws JSONException {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPref.edit();

        try {
            // Writes each route's getters, including the sort objects derived from its identifier.
            String jsonString = new ObjectMapper().writeValueAsString(favoriteTransportRoutes);

            editor.putString(favoriteTransportRoutesKey, jsonString);
            // apply stores the change in memory at once and writes to disk in the background
            // without reporting errors.
            editor.apply();

        } catch (JsonProcessingException e) {
            // When serialisation fails the editor is never applied, so the previously stored
            // favourites remain.
            Log.e(TransportUserPreferenceManager.class.getName(), "Die TransportRoutes konnten nicht in den Preferences gesichert werden", e);
        }
    }
}
