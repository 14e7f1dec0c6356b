/*
 * A podcast channel teaser that adds no fields of its own. Its JSON constructor hands the whole
 * object to TeaserBase, and the no-argument constructor serves Jackson.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PodcastChannelTeaser extends TeaserBase implements Parcelable, ParagraphBoxItem {

    public PodcastChannelTeaser() {}

    public PodcastChannelTeaser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
