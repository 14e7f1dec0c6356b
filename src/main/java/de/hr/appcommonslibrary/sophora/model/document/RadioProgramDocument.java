/*
 * Adds an extended title and an author to the DocumentBase fields of a radio program document, and
 * copies both into a new RadioProgramTeaser.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.AuthorTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioProgramDocument extends DocumentBase {

    private String extendedTitle;

    private AuthorTeaser author;

    public RadioProgramDocument(JSONObject document) throws JSONException, IOException {
        super(document);

        if(document.has("hr:extendedTitle")) {
            this.extendedTitle = document.getString("hr:extendedTitle");
        }

        // The author comes from a nested JSON object parsed by the AuthorTeaser constructor;
        // without the key it stays null.
        if(document.has("hr-nt:author")) {
            this.author = new AuthorTeaser(document.getJSONObject("hr-nt:author"));
        }
    }

    @Override
    public TeaserBase getTeaser() {

        RadioProgramTeaser radioProgramTeaser = new RadioProgramTeaser();
        radioProgramTeaser.setExtendedTitle(extendedTitle);
        radioProgramTeaser.setAuthor(author);

        // Unlike the video and podcast documents, this teaser's short text is not cleared after
        // the base fill.
        fillWithTeaserBaseMetadata(radioProgramTeaser);
        return radioProgramTeaser;
    }
}
