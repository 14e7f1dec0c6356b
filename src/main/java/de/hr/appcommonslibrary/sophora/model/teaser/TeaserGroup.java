/*
 * Parses a group of teasers from JSON, keeping the raw primary type string, an optional title and,
 * in array order, the teasers that TeaserBase.parseTeaser could build. isVideoClusterGroup then
 * classifies the parsed list.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaserGroup {

    private String primaryType;

    private String title;

    private List<TeaserBase> teasers = new ArrayList<>();

    public TeaserGroup(){}

    /**
     * "jcr:primaryType" and "teasers" are required; if either is missing, JSONException is thrown.
     */
    public TeaserGroup(JSONObject json) throws JSONException, IOException {
        this.primaryType = json.getString("jcr:primaryType");

        if (json.has("title")) {
            this.title = json.getString("title");
        }

        JSONArray teasersJson = json.getJSONArray("teasers");
        for (int i = 0; i < teasersJson.length(); i++) {
            // Entries whose text is "null" are skipped here, because getJSONObject would throw on
            // them.
            if(teasersJson.getString(i).trim().equals("null"))
                continue;
            TeaserBase teaser = TeaserBase.parseTeaser(teasersJson.getJSONObject(i));
            // Entries with no primary type or an unknown one come back null from parseTeaser and
            // are dropped.
            if (teaser != null) this.teasers.add(teaser);
        }
    }

    public String getPrimaryType() {
        return primaryType;
    }

    public void setPrimaryType(String primaryType) {
        this.primaryType = primaryType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TeaserBase> getTeasers() {
        return teasers;
    }

    public void setTeasers(List<TeaserBase> teasers) {
        this.teasers = teasers;
    }

    /**
     * True only for at least three teasers that are all VIDEO. For example, three videos give
     * true, two videos give false, and four teasers including one audio give false.
     */
    public boolean isVideoClusterGroup(){
        boolean allAreVideos = !this.getTeasers().isEmpty() && this.getTeasers().size() >= 3;
        for(TeaserBase t : this.getTeasers())
            if(t.getPrimaryType() != PrimaryType.VIDEO) {
                allAreVideos = false;
                break;
            }
        return allAreVideos;
    }
}
