/*
 * Adds no fields or behaviour to TeaserBase; the JSONObject constructor leaves all parsing to
 * TeaserBase, and the class declares itself Parcelable and a ParagraphBoxItem.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventTagTeaser extends TeaserBase implements Parcelable, ParagraphBoxItem {

    public EventTagTeaser() {

    }

    public EventTagTeaser(JSONObject jobj) throws JSONException {
        super(jobj);
    }

}
