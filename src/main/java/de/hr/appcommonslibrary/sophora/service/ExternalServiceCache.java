/*
 * Keeps the list of external services in memory. The constructor first fills it from the bundled
 * local JSON and then starts a background fetch from the CMS, which replaces the list when it
 * succeeds. Reads right after construction therefore get the local list, and later reads may get
 * the CMS list.
 */
package de.hr.appcommonslibrary.sophora.service;

import android.content.Context;
import android.util.Log;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.sophora.model.ExternalService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Cacht Externe-Dienste-Einträge.
 */
public class ExternalServiceCache implements Serializable {

	private List<ExternalService> externalServices = new ArrayList<>();

	public ExternalServiceCache(final Context context) {
		init(context);
	}

	private void init(final Context context) {
		loadLocalJson(context);
		syncExternalServicesWithCMS(context);
	}

	/**
	 * A failed local read is only logged; the list then stays the empty list from the field
	 * initializer.
	 */
	private void loadLocalJson(final Context context) {
		try {
			externalServices = ExternalServiceService.getLocalExternalServices(context);
		} catch (Exception e) {
			Log.e(ExternalServiceCache.class.getName(),
					"Lokale Externe-Dienste-Konfiguration kann nicht geladen werden", e);
		}
	}

	private void syncExternalServicesWithCMS(final Context context) {
		new BaseAsyncTask<Void, Void, List<ExternalService>>() {

			@Override
			protected List<ExternalService> doInBackgroundImpl(Void param) throws Exception {
				List<ExternalService> newExternalServices = ExternalServiceService.getExternalServices(context);
				return newExternalServices;
			}

			// Swaps in the whole new list rather than merging it; when no success arrives, the
			// local list remains.
			@Override
			protected void onSuccess(final List<ExternalService> externalServices) {
				ExternalServiceCache.this.externalServices = externalServices;
			}

			@Override
			protected DataLoadingManager getDataReloadableManager() {
				return null;
			}
		}.execute();
	}

	public List<ExternalService> getExternalServices() {
		return externalServices;
	}
}
