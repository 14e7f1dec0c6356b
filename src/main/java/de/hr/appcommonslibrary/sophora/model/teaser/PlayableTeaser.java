/*
 * Extends Playable with teaser display data: title, source, sharing URL, primary type, formatted
 * air date, formatted duration and an audio flag.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import de.hr.appcommonslibrary.mediaplayer.Playable;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;

public interface PlayableTeaser extends Playable {

    String getFormattedAirDate();

    String getFormattedDuration();

    PrimaryType getPrimaryType();

    String getSharingUrl();

    String getSource();

    String getTitle();

    boolean isAudio();
}
