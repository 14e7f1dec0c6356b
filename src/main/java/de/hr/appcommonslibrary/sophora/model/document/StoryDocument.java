/*
 * Reads a story document's content type and optional teaser lead beyond the DocumentBase fields,
 * and exposes them through a StoryTeaser.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserLead;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * If Jackson binds this class, JSON properties without a matching field are skipped instead of
 * causing a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryDocument extends DocumentBase implements Serializable {

    private String contentType;
    private TeaserLead teaserLead;

    public StoryDocument(JSONObject document) throws JSONException, IOException {
        super(document);

        // Unlike the other fields, "sophora:contentType" is required: org.json's getString throws
        // JSONException when the key is missing, so no document is built without it.
        contentType = document.getString("sophora:contentType");
        // The teaser lead is optional and is parsed from its own nested object by the TeaserLead
        // constructor.
        if(document.has("teaserLead")) {
            teaserLead = new TeaserLead(document.getJSONObject("teaserLead"));
        }

    }

    @Override
    public TeaserBase getTeaser() {
        // The content type reaches the teaser as the raw string taken from the JSON.
        StoryTeaser storyTeaser = new StoryTeaser();
        storyTeaser.setContentTypeString(contentType);
        storyTeaser.setTeaserLead(teaserLead);
        fillWithTeaserBaseMetadata(storyTeaser);
        return storyTeaser;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public TeaserLead getTeaserLead() {
        return teaserLead;
    }

    public void setTeaserLead(TeaserLead teaserLead) {
        this.teaserLead = teaserLead;
    }
    
}
