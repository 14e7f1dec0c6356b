/*
 * Collects constant string keys for stored settings: tracking, confirmed and already asked
 * external service content types, subtitle visibility, subscribed weather warning area ids,
 * breaking news display and the large document font.
 */
package de.hr.appcommonslibrary;

public interface PreferenceKeys {
    public static final String TRACKING = "pref_tracking";
    public static final String CONFIRMED_EXTERNAL_SERVICE_CONTENT_TYPES = "confirmedExternalServiceContentTypes";
    public static final String ASKED_FOR_CONFIRMATION_EXTERNAL_SERVICE_CONTENT_TYPES = "askedForConfirmationExternalServiceContentTypes";
    public static final String SUBTITLE_VISIBILITY = "pref_subtitle_visibility";
    public static final String SUBSCRIBED_PUSH_WEATHER_WARNING_AREA_IDS = "subscribedPushAreaIds";
    public static final String SHOW_BREAKING_NEWS = "pref_show_breaking_news";
    public static final String BIG_DOCUMENT_FONT = "pref_big_document_font";
}
