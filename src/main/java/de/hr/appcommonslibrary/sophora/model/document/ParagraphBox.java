/*
 * Builds an ordered list of typed teaser items from a JSON paragraph box. The constructor walks
 * the "hr:paragraphBoxItems" array and asks getParagraphBoxItemImplClass which teaser class fits
 * each item's "jcr:primaryType". Jackson then binds the item's JSON text into that class. Items
 * whose type has no matching class are dropped. The first remaining entry serves as the box's
 * single item and as the source of its type.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.sophora.model.teaser.AudioTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.LivestreamTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PodcastEpisodeTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TwitterTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.VideoTeaser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paragraph box holding a list of teaser items, each deserialized according to its primary type.
 */
public class ParagraphBox {

    /**
     * Starts empty, so a box whose JSON lacks the items key, or whose items all map to no class,
     * yields an empty list rather than null.
     */
    private List<ParagraphBoxItem> paragraphBoxItems = new ArrayList<>();

    // Random client side id
    private String clientId = UUID.randomUUID().toString();

    public ParagraphBox(JSONObject jsonParagraphBox) throws JSONException, IOException {

        // The key is optional; without it the constructor finishes with an empty list and raises
        // no error.
        if (jsonParagraphBox.has("hr:paragraphBoxItems")) {

            JSONArray jsonParagraphBoxItems = jsonParagraphBox.getJSONArray("hr:paragraphBoxItems");

            for (int i = 0; i < jsonParagraphBoxItems.length(); i++) {

                JSONObject jsonParagraphBoxItem = jsonParagraphBoxItems.getJSONObject(i);
                if (jsonParagraphBoxItem != null) {

                    Class<?> paragraphBoxItemImplClass = getParagraphBoxItemImplClass(jsonParagraphBoxItem);

                    // A null class means the type has no teaser mapping, for example "hr-nt:story"
                    // parses to STORY, which the switch leaves unhandled; that item is skipped and
                    // the items after it keep their relative order.
                    if (paragraphBoxItemImplClass != null) {
                        // Jackson re-parses the org.json object's string form into the chosen
                        // class; a binding failure surfaces as IOException from the constructor
                        // and aborts the whole box, not just this item.
                        paragraphBoxItems.add((ParagraphBoxItem) new ObjectMapper().readValue(jsonParagraphBoxItem.toString(), paragraphBoxItemImplClass));
                    }
                }
            }
        }

    }

    private Class<?> getParagraphBoxItemImplClass(JSONObject jsonParagraphBoxItem) throws JSONException {

        Class<?> paragraphBoxItemImplClass = null;

        // A missing key defaults to ImageTeaser, so only a present but unmapped type leads to a
        // null class.
        if (!jsonParagraphBoxItem.has("jcr:primaryType")) {
            // items without a primary type are treated as images
            paragraphBoxItemImplClass = ImageTeaser.class;
        } else {
            // parse returns UNKNOWN rather than null for unrecognised strings, so the switch below
            // never receives null.
            PrimaryType primaryType = PrimaryType.parse(jsonParagraphBoxItem.getString("jcr:primaryType"));

            // Only eight of the enum's constants have a teaser class here; every other constant,
            // including UNKNOWN, falls through with the class still null.
            switch (primaryType) {
                case IMAGE:
                    paragraphBoxItemImplClass = ImageTeaser.class;
                    break;
                case VIDEO:
                    paragraphBoxItemImplClass = VideoTeaser.class;
                    break;
                case AUDIO:
                    paragraphBoxItemImplClass = AudioTeaser.class;
                    break;
                case LIVESTREAM:
                    paragraphBoxItemImplClass = LivestreamTeaser.class;
                    break;
                case PODCAST_EPISODE:
                    paragraphBoxItemImplClass = PodcastEpisodeTeaser.class;
                    break;
                case GALLERY:
                    paragraphBoxItemImplClass = GalleryTeaser.class;
                    break;
                case TWEET:
                    paragraphBoxItemImplClass = TwitterTeaser.class;
                    break;
                case EXTERNAL_SERVICE:
                    paragraphBoxItemImplClass = ExternalServiceTeaser.class;
                    break;
            }
        }

        return paragraphBoxItemImplClass;
    }

    /**
     * Returns the first parsed item, or null when no item survived parsing.
     */
    public ParagraphBoxItem getParagraphBoxItem() {
        if (!paragraphBoxItems.isEmpty()) {
            return paragraphBoxItems.get(0);
        }
        return null;
    }

    public List<ParagraphBoxItem> getParagraphBoxItems() {
        return paragraphBoxItems;
    }

    public void setParagraphBoxItems(List<ParagraphBoxItem> paragraphBoxItems) {
        this.paragraphBoxItems = paragraphBoxItems;
    }

    /**
     * The first item's own type stands for the whole box; the null check also covers a list
     * replaced with null through setParagraphBoxItems.
     */
    public PrimaryType getType() {
        if (getParagraphBoxItems() != null && !getParagraphBoxItems().isEmpty()) {
            return getParagraphBoxItems().get(0).getPrimaryType();
        }
        return null;
    }

    public String getClientId() {
        return clientId;
    }

}
