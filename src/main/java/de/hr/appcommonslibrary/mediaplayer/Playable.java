/*
 * Declares a playable item that supplies media, subtitle and image URLs.
 */
package de.hr.appcommonslibrary.mediaplayer;

public interface Playable {

    public String getMediaUrl();

    public String getSubtitleUrl();

    public String getImageUrl();

}
