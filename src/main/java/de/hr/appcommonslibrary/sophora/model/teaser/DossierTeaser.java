/*
 * A TeaserBase subtype with no fields of its own; it is built empty for Jackson, or from a
 * JSONObject whose parsing the TeaserBase constructor does entirely.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DossierTeaser extends TeaserBase implements ParagraphBoxItem {
    public DossierTeaser() {
    }

    public DossierTeaser(JSONObject jobj) throws JSONException {
        super(jobj);
    }


}
