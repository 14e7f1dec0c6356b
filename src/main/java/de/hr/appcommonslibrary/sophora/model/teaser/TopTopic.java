package de.hr.appcommonslibrary.sophora.model.teaser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of "hr:topTopics": a topic title and the JSON URL of its page.
 */
public class TopTopic {

    private String title;

    private String jsonUrl;

    public TopTopic(JSONObject json) throws JSONException {
        if (json.has("hr:title")) {
            this.title = json.getString("hr:title");
        }
        if (json.has("jsonUrl")) {
            this.jsonUrl = json.getString("jsonUrl");
        }
    }
}
