/*
 * Adds nothing to TeaserBase beyond its type; JSON parsing is done entirely by the TeaserBase
 * constructor, and the class is declared Parcelable and a ParagraphBoxItem.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedTeaser extends TeaserBase implements Parcelable, ParagraphBoxItem {

    public FeedTeaser() {

    }

    public FeedTeaser(JSONObject jobj) throws JSONException {
        super(jobj);
    }

}
