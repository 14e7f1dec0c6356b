/*
 * Picks the color and German caption for a teaser's label. Both public methods first ask
 * getContentType for a content type, which only story and ticker teasers have. If one is found,
 * they switch on it. Otherwise they switch on the teaser's primary type. When nothing matches,
 * getColor falls back to R.color.primary2 and getLabelDisplayString falls back to an empty string.
 */
package de.hr.appcommonslibrary.sophora.view.label;

import android.content.Context;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.ContentType;
import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TickerTeaser;

public class LabelMapper {


    /**
     * Returns a resolved color int, not a resource id; starts from primary2 so any unlisted type
     * keeps that color.
     */
    public static int getColor(Context context, TeaserBase teaser) {
        int resourceId = R.color.primary2;
        ContentType contentType = getContentType(teaser);

        // A non-null content type decides alone: a story whose content type is not listed here
        // stays primary2 and its primary type is never consulted.
        if (contentType != null) {
            switch (contentType) {
                case TICKER:
                case LIVETICKER:
                case LIVE:
                case LIVECHAT:
                case BULI_TICKER:
                case SOCIAL_TV:
                case HESSEN_AM_MORGEN:
                case BLOG:
                    resourceId = R.color.orange;
                    break;
                case BREAKING_NEWS:
                    resourceId = R.color.red;
                    break;
                case COMMENT:
                case ANALYSIS:
                case DER_TAG_IN_HESSEN:
                    resourceId = R.color.green;
                    break;
                default:
                    break;
            }
        }
        else {
            // Reached for teasers that are neither STORY nor TICKER, e.g. a VIDEO teaser gets
            // primary2 and a LIVESTREAM teaser gets orange.
            switch (teaser.getPrimaryType()) {
                case VIDEO:
                    resourceId = R.color.primary2;
                    break;
                case LIVESTREAM:
                    resourceId = R.color.orange;
                    break;
                case AUDIO:
                    resourceId = R.color.primary2;
                    break;
                case PODCAST_EPISODE:
                    resourceId = R.color.primary2;
                    break;
                case GALLERY:
                    resourceId = R.color.primary2;
                    break;
                case INDEX:
                    resourceId = R.color.black;
                    break;
                default:
                    break;
            }
        }

        return context.getResources().getColor(resourceId);
    }


    /**
     * Uses the same two-step lookup as getColor, so a COMMENT story yields green with "Kommentar"
     * and a GALLERY teaser yields primary2 with "Bildergalerie".
     */
    public static String getLabelDisplayString(TeaserBase teaser) {
        ContentType contentType = getContentType(teaser);

        if (contentType != null) {
            switch (contentType) {
                case TICKER:
                    return "Ticker";
                case LIVETICKER:
                    return "Liveticker";
                case LIVE:
                    return "Live";
                case LIVECHAT:
                    return "Livechat";
                case BULI_TICKER:
                    return "Bundesliga-Ticker";
                case SOCIAL_TV:
                    return "Social TV";
                case HESSEN_AM_MORGEN:
                    return "Hessen am Morgen";
                case BLOG:
                    return "Blog";
                case BREAKING_NEWS:
                    return "Eilmeldung";
                case COMMENT:
                    return "Kommentar";
                case ANALYSIS:
                    return "Analyse";
                case DER_TAG_IN_HESSEN:
                    return "Der Tag in Hessen";
                default:
                    break;
            }
        }
        else {
            switch (teaser.getPrimaryType()) {
                case VIDEO:
                    return "Video";
                case LIVESTREAM:
                    return "Livestream";
                case AUDIO:
                    return "Audio";
                case PODCAST_EPISODE:
                    return "Podcast";
                case GALLERY:
                    return "Bildergalerie";
                case INDEX:
                    return "Dossier";
                default:
                    break;
            }
        }
        // Reached for any type without a caption, including listed content types that fall to the
        // default branch.
        return "";
    }

    /**
     * Requires a STORY teaser to be a StoryTeaser and a TICKER teaser to be a TickerTeaser, since
     * the casts throw ClassCastException otherwise; null means the caller must use the primary
     * type.
     */
    private static ContentType getContentType(TeaserBase teaser) {
        if (teaser.getPrimaryType() == PrimaryType.STORY) {
            return ((StoryTeaser) teaser).getContentType();
        }
        else if (teaser.getPrimaryType() == PrimaryType.TICKER) {
            return ((TickerTeaser) teaser).getContentType();
        }
        return null;
    }

}
