/*
 * Loads the service URL configuration and keeps the current one in the static URL_CONFIG, which
 * other code reads directly. initFromCache restores the last downloaded JSON from the default
 * SharedPreferences, so a config is available before any network call. loadServiceUrls fetches a
 * fresh copy in the background, parses it and stores the raw text. On success it replaces
 * URL_CONFIG and calls the listener. Both paths write the same field, so the later write wins.
 */
package de.hr.hrradio.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;

public class ServiceUrlLoader {

    private static final String URL_CONFIG_PREFS_KEY = "urlConfigJson";

    /**
     * Stays null until initFromCache finds cached JSON or a load succeeds; readers such as the
     * onboarding disclaimer assume it is set.
     */
    public static ServiceUrlConfig URL_CONFIG;

    public void initFromCache(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String urlConfigJson = defaultSharedPreferences.getString(URL_CONFIG_PREFS_KEY, null);
        // With no cached JSON, as on a first start, URL_CONFIG is left unchanged; a parse failure
        // is logged and also leaves it unchanged.
        if(urlConfigJson != null) {
            try {
                URL_CONFIG = new ObjectMapper().readValue(urlConfigJson, ServiceUrlConfig.class);
            } catch (Exception e) {
                Log.e(ServiceUrlLoader.class.getName(), "Service-URL-Config konnte nicht aus dem Cache geladen werden", e);
            }
        }
    }

    public interface ServiceUrlLoaderListener {
        void onServiceUrlLoadingComplete();
    }

    private static ServiceUrlLoader instance;

    /**
     * Created lazily on the first call; the instance holds no state of its own, since the config
     * lives in the static field.
     */
    public static ServiceUrlLoader getInstance() {
        if(instance ==  null) {
            instance = new ServiceUrlLoader();
        }
        return instance;
    }

    public void loadServiceUrls(final Context context, final ServiceUrlLoaderListener listener, final DataLoadingManager dataLoadingManager) {
        new BaseAsyncTask<Void,Void,ServiceUrlConfig>() {
            @Override
            protected ServiceUrlConfig doInBackgroundImpl(Void arg0) throws Exception {
                String configURL = getConfigUrl();
                Log.i(ServiceUrlLoader.class.getName(), "configURL: " + configURL);
                String urlConfigJson = HttpJsonClient.get(context, configURL);
                ObjectMapper mapper = new ObjectMapper();
                // Parsing comes before caching, so JSON that fails to parse throws here and never
                // reaches the cache, which keeps the previous copy.
                ServiceUrlConfig config =  mapper.readValue(urlConfigJson, ServiceUrlConfig.class);
                cacheUrlConfig(context, urlConfigJson);
                return config;
            }

            @Override
            protected void onSuccess(ServiceUrlConfig serviceUrlConfig) {
                // The listener is only called from here, after the new config is already
                // published, so it can read URL_CONFIG directly.
                URL_CONFIG = serviceUrlConfig;
                if(listener != null) {
                    listener.onServiceUrlLoadingComplete();
                }
            }

            @Override
            protected DataLoadingManager getDataReloadableManager() {
                return dataLoadingManager;
            }
        }.execute();
    }

    private void cacheUrlConfig(Context context, String rawJson) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(URL_CONFIG_PREFS_KEY, rawJson);
        // apply writes asynchronously, so this method returns before the value reaches disk.
        editor.apply();
    }

    private String getConfigUrl() {
        // The setting hrradio.configUrl points a run at another server (the stand-in's /config.json).
        return System.getProperty("hrradio.configUrl", "https://static.broadcaster.example/radioapps/config.json");
    }
}
