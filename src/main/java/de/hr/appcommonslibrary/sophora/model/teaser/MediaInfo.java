package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media data of a teaser ("mediaInfo"). A comment count of -1, the default when the key is absent,
 * means the document has no comments section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaInfo implements Serializable {

    @JsonProperty("commentCount")
    private int commentCount = -1;

    public MediaInfo() {}

    public MediaInfo(JSONObject json) throws JSONException {
        if (json.has("commentCount")) {
            this.commentCount = json.getInt("commentCount");
        }
    }

    public int getCommentCount() {
        return commentCount;
    }
}
