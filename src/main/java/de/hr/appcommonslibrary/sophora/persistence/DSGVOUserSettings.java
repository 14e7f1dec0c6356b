/*
 * Records in the default shared preferences which external-service content types the user has
 * agreed to and which ones the user has already been asked about. Each record is a string set
 * under its own key and is looked up by the content type string of an ExternalServiceTeaser. Every
 * change reads the current set, changes a copy and writes the whole set back through saveList, so
 * the stored value is replaced rather than patched.
 */
package de.hr.appcommonslibrary.sophora.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Managet das speichern der Benutzer-Einwilligung in externe Dienste.
 */

public class DSGVOUserSettings {
	/**
	 * The two keys keep the confirmed set and the asked-about set apart in the same preferences.
	 */
	public static String CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES =
			"DSGVOUserSettings.confirmedExternalServiceContentTypes";
	public static String ASKED_FOR_CONFIRMATION_EXTERNAL_SERVICE_CONTENT_TYPES =
			"DSGVOUserSettings.askedForConfirmationExternalServiceContentTypes";

	private Context context;

	public DSGVOUserSettings(Context context) {
		this.context = context;
	}

	/**
	 * Gibt an ob der Benutzer dem Öffnen des Inhalts mittels einem externen Dienst
	 * bereits zugestimmt hat.
	 */
	public boolean isFromUserConfirmed(final ExternalServiceTeaser teaser) {
		return getConfirmedExternalServiceTypes().contains(teaser.getContentTypeString());
	}

	/**
	 * Returns an empty set when nothing has been stored yet, so lookups never see null.
	 */
	public Set<String> getConfirmedExternalServiceTypes() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getStringSet(CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES, Collections.<String>emptySet());
	}

	public void addExternalServiceUserConfirmation(final String contentTypeString) {
		addExternalServiceTypeToPreferences(CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES, contentTypeString);
	}

	/**
	 * Copies the stored set before removing, so the set handed out by the preferences is not
	 * changed. Removing a type that is absent just writes the same set again.
	 */
	public void removeExternalServiceUserConfirmation(final String contentTypeString) {
		Set<String> newContentTypeList = new LinkedHashSet<>(getConfirmedExternalServiceTypes());
		newContentTypeList.remove(contentTypeString);
		saveList(CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES, newContentTypeList);
	}

	public boolean isAskedForConfirmation(final ExternalServiceTeaser teaser) {
		return getAskedForConfirmationExternalServiceTypes().contains(teaser.getContentTypeString());
	}

	private Set<String> getAskedForConfirmationExternalServiceTypes() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getStringSet(ASKED_FOR_CONFIRMATION_EXTERNAL_SERVICE_CONTENT_TYPES, Collections.<String>emptySet());
	}

	public void addAskedForConfirmation(final String contentTypeString) {
		addExternalServiceTypeToPreferences(ASKED_FOR_CONFIRMATION_EXTERNAL_SERVICE_CONTENT_TYPES, contentTypeString);
	}

	/**
	 * Adding a type that is already present does no harm, because saveList turns the list back
	 * into a set and the duplicate is dropped.
	 */
	private void addExternalServiceTypeToPreferences(final String preferenceTypeString,
	                                                 final String contentTypeString) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Set<String> contentTypeSet = sharedPreferences.getStringSet(preferenceTypeString, Collections.<String>emptySet());
		List<String> contentTypeList = new ArrayList<>(contentTypeSet);
		contentTypeList.add(contentTypeString);
		saveList(preferenceTypeString, contentTypeList);
	}

	/**
	 * The LinkedHashSet keeps the list order. apply updates the in-memory preferences at once, so
	 * following reads see the new set while the disk write finishes in the background.
	 */
	private void saveList(String key, Collection<String> stringList) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putStringSet(key, new LinkedHashSet<>(stringList));
		editor.apply();
	}
}
