/*
 * A TeaserBase subtype with no state of its own; both constructors only delegate, and the type can
 * be used wherever a ParagraphBoxItem is expected.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventTeaser extends TeaserBase implements Parcelable, ParagraphBoxItem {

    public EventTeaser() {

    }

    public EventTeaser(JSONObject jobj) throws JSONException {
        super(jobj);
    }

}
