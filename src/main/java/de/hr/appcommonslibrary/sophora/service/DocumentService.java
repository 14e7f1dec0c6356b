/*
 * Loads a document's JSON over HTTP and turns it into the matching document model. The
 * jcr:primaryType value selects which DocumentBase subclass parses the object, and that subclass
 * constructor reads the rest of the JSON.
 */
package de.hr.appcommonslibrary.sophora.service;

import android.content.Context;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.sophora.model.document.AudioDocument;
import de.hr.appcommonslibrary.sophora.model.document.DocumentBase;
import de.hr.appcommonslibrary.sophora.model.document.GalleryDocument;
import de.hr.appcommonslibrary.sophora.model.document.LivestreamDocument;
import de.hr.appcommonslibrary.sophora.model.document.PodcastEpisodeDocument;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.document.RadioProgramDocument;
import de.hr.appcommonslibrary.sophora.model.document.StoryDocument;
import de.hr.appcommonslibrary.sophora.model.document.VideoDocument;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service zum Abfragen von für die Anzeige von Dokumenten.
 */
public class DocumentService {

	/**
	 * Gibt ein Document-Datenobjekt zurück.
	 *
	 * @param context
	 * @param jsonUrl URL zur json-Datei des Dokuments.
	 * @return Gibt ein Document-Datenobjekt entsprechend seines Typs zurück.
	 */
	public static DocumentBase getDocument(final Context context, final String jsonUrl)
			throws JSONException, IOException {
		// Network and parse errors are not caught here; IOException and JSONException reach the
		// caller.
		String result = HttpJsonClient.get(context, jsonUrl);
		JSONObject jsonObject = new JSONObject(result);
		// A missing jcr:primaryType key throws JSONException before any model is built.
		PrimaryType primaryType = PrimaryType.parse(jsonObject.getString("jcr:primaryType"));
		switch (primaryType) {
		case GALLERY:
			return new GalleryDocument(jsonObject);
		case LIVESTREAM:
			return new LivestreamDocument(jsonObject);
		case RADIO_PROGRAM:
			return new RadioProgramDocument(jsonObject);
		case PODCAST_EPISODE:
			return new PodcastEpisodeDocument(jsonObject);
		case AUDIO:
			return new AudioDocument(jsonObject);
		case STORY:
			return new StoryDocument(jsonObject);
		case VIDEO:
			return new VideoDocument(jsonObject);
		// Primary types without a case here give null, so callers must handle a null document.
		default:
			return null;
		}
	}
}
