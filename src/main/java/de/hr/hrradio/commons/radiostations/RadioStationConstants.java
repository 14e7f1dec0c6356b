/*
 * Builds the Station objects for the six stations, one factory method each: it creates a Station
 * with its StationID and display title, then fills in colours, logo, notification icon, tab title,
 * site id, IVW category and icons through setters. Each call returns a new, separate instance.
 * RadioStationManager calls every factory once and keeps those instances. Station does not
 * override equals, so lookups such as getStationIndex only find those exact objects, never the
 * result of a second call to a factory.
 */
package de.hr.hrradio.commons.radiostations;

import de.hr.hrradio.R;

public class RadioStationConstants {

    /**
     * Every factory sets all five timeline icons (news, music, weather, traffic, anchor).
     * TrackUtil.getTrackIconResId returns them as int, and an unset Integer field would be null
     * when unboxed.
     */
    public static Station createHR1() {
        // The second argument is the display title, stored exactly as given, so its case and
        // spacing carry through, as with "hr-iNFO" and "YOU FM" below.
        Station hr1 = new Station(Station.StationID.HR1, "hr1");

        // The colour setters take R.color resource ids rather than colour values, and Station
        // stores each int unchanged.
        hr1.setPrimaryLogoColor(R.color.hr1PrimaryLogo);
        hr1.setLinkColor(R.color.hr1Link);
        hr1.setLinkInteractionColor(R.color.hr1LinkInteraction);
        hr1.setPrimaryAlternativeColor(R.color.hr1PrimaryAlternative);
        hr1.setLogoResId(R.drawable.logo_hr1);
        hr1.setNotificationIconResId(R.drawable.ic_notification_hr1_24dp);
        // The tab title is a literal string rather than a string resource id.
        hr1.setTodayTabTitle("hr1 erleben");
        // The site id and IVW category are per-station constants that are stored unchanged;
        // nothing in this code derives or checks them.
        hr1.setAtInternetSiteId(611167);
        hr1.setIvwCategory("hr1");
        // TrackUtil.getTrackIconResId returns this image for EPG tracks on every station except
        // HRINFO.
        hr1.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr1);

        // getTrackIconResId picks among these icons by track type. NEWS, MUSIC, WEATHER and
        // TRAFFIC map directly. EPG uses the program fallback image. Any other type, a null type
        // or a null track gets the anchor icon.
        hr1.setNewsIconResId(R.drawable.ic_timeline_news_hr1);
        hr1.setMusicIconResId(R.drawable.ic_timeline_music_hr1);
        hr1.setWeatherIconResId(R.drawable.ic_timeline_weather_hr1);
        hr1.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr1);
        hr1.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr1);

        hr1.setProgramSelectorIconResId(R.drawable.ic_program_select_hr1);

        return hr1;
    }

    public static Station createHR2() {
        Station hr2 = new Station(Station.StationID.HR2, "hr2");

        hr2.setPrimaryLogoColor(R.color.hr2PrimaryLogo);
        hr2.setLinkColor(R.color.hr2Link);
        hr2.setLinkInteractionColor(R.color.hr2LinkInteraction);
        hr2.setPrimaryAlternativeColor(R.color.hr2PrimaryAlternative);
        hr2.setLogoResId(R.drawable.logo_hr2);
        hr2.setNotificationIconResId(R.drawable.ic_notification_hr2_24dp);
        hr2.setTodayTabTitle("Themen");
        hr2.setAtInternetSiteId(611168);
        hr2.setIvwCategory("hr2");
        hr2.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr2);

        hr2.setNewsIconResId(R.drawable.ic_timeline_news_hr2);
        hr2.setMusicIconResId(R.drawable.ic_timeline_music_hr2);
        hr2.setWeatherIconResId(R.drawable.ic_timeline_weather_hr2);
        hr2.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr2);
        hr2.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr2);

        hr2.setProgramSelectorIconResId(R.drawable.ic_program_select_hr2);

        return hr2;
    }

    public static Station createHR3() {
        Station hr3 = new Station(Station.StationID.HR3, "hr3");

        hr3.setPrimaryLogoColor(R.color.hr3PrimaryLogo);
        hr3.setLinkColor(R.color.hr3Link);
        hr3.setLinkInteractionColor(R.color.hr3LinkInteraction);
        hr3.setPrimaryAlternativeColor(R.color.hr3PrimaryAlternative);
        hr3.setLogoResId(R.drawable.logo_hr3);
        hr3.setNotificationIconResId(R.drawable.ic_notification_hr3_24dp);
        hr3.setTodayTabTitle("Highlights");
        hr3.setAtInternetSiteId(611169);
        hr3.setIvwCategory("hr3");
        hr3.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr3);

        hr3.setNewsIconResId(R.drawable.ic_timeline_news_hr3);
        hr3.setMusicIconResId(R.drawable.ic_timeline_music_hr3);
        hr3.setWeatherIconResId(R.drawable.ic_timeline_weather_hr3);
        hr3.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr3);
        hr3.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr3);

        hr3.setProgramSelectorIconResId(R.drawable.ic_program_select_hr3);

        return hr3;
    }

    public static Station createHR4() {
        Station hr4 = new Station(Station.StationID.HR4, "hr4");

        hr4.setPrimaryLogoColor(R.color.hr4PrimaryLogo);
        hr4.setLinkColor(R.color.hr4Link);
        hr4.setLinkInteractionColor(R.color.hr4LinkInteraction);
        hr4.setPrimaryAlternativeColor(R.color.hr4PrimaryAlternative);
        hr4.setLogoResId(R.drawable.logo_hr4);
        hr4.setNotificationIconResId(R.drawable.ic_notification_hr4_24dp);
        hr4.setTodayTabTitle("hr4 erleben");
        hr4.setAtInternetSiteId(611170);
        hr4.setIvwCategory("hr4");
        hr4.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr4);

        hr4.setNewsIconResId(R.drawable.ic_timeline_news_hr4);
        hr4.setMusicIconResId(R.drawable.ic_timeline_music_hr4);
        hr4.setWeatherIconResId(R.drawable.ic_timeline_weather_hr4);
        hr4.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr4);
        hr4.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr4);

        hr4.setProgramSelectorIconResId(R.drawable.ic_program_select_hr4);

        return hr4;
    }

    /**
     * HRINFO differs from the other stations in two places: its program fallback image is the same
     * drawable as its anchor icon, and its music icon is a "track" drawable.
     */
    public static Station createHRINFO() {
        Station hrinfo = new Station(Station.StationID.HRINFO, "hr-iNFO");

        hrinfo.setPrimaryLogoColor(R.color.hrinfoPrimaryLogo);
        hrinfo.setLinkColor(R.color.hrinfoLink);
        hrinfo.setLinkInteractionColor(R.color.hrinfoLinkInteraction);
        hrinfo.setPrimaryAlternativeColor(R.color.hrinfoPrimaryAlternative);
        hrinfo.setLogoResId(R.drawable.logo_hrinfo);
        hrinfo.setNotificationIconResId(R.drawable.ic_notification_hrinfo_24dp);
        hrinfo.setTodayTabTitle("Themen");
        hrinfo.setAtInternetSiteId(611171);
        // The IVW category "hri" matches neither the title nor the enum name, so it cannot be
        // derived from either.
        hrinfo.setIvwCategory("hri");
        // getTrackIconResId never returns this fallback for HRINFO, because EPG tracks break out
        // to the anchor icon; both resolve to the same resource here anyway.
        hrinfo.setProgramFallbackImageResId(R.drawable.ic_timeline_anchor_hrinfo);

        hrinfo.setNewsIconResId(R.drawable.ic_timeline_news_hrinfo);
        hrinfo.setMusicIconResId(R.drawable.ic_timeline_track_hrinfo);
        hrinfo.setWeatherIconResId(R.drawable.ic_timeline_weather_hrinfo);
        hrinfo.setTrafficIconResId(R.drawable.ic_timeline_traffic_hrinfo);
        hrinfo.setAnchorIconResId(R.drawable.ic_timeline_anchor_hrinfo);

        hrinfo.setProgramSelectorIconResId(R.drawable.ic_program_select_hrinfo);

        return hrinfo;
    }

    public static Station createYOUFM() {
        // The title contains a space and differs in case from the StationID name YOUFM.
        Station youfm = new Station(Station.StationID.YOUFM, "YOU FM");

        youfm.setPrimaryLogoColor(R.color.youfmPrimaryLogo);
        youfm.setLinkColor(R.color.youfmLink);
        youfm.setLinkInteractionColor(R.color.youfmLinkInteraction);
        youfm.setPrimaryAlternativeColor(R.color.youfmPrimaryAlternative);
        youfm.setLogoResId(R.drawable.logo_youfm);
        youfm.setNotificationIconResId(R.drawable.ic_notification_youfm_24dp);
        youfm.setTodayTabTitle("Highlights");
        youfm.setAtInternetSiteId(611172);
        youfm.setIvwCategory("you");
        youfm.setProgramFallbackImageResId(R.drawable.img_program_fallback_youfm);

        youfm.setNewsIconResId(R.drawable.ic_timeline_news_youfm);
        youfm.setMusicIconResId(R.drawable.ic_timeline_music_youfm);
        youfm.setWeatherIconResId(R.drawable.ic_timeline_weather_youfm);
        youfm.setTrafficIconResId(R.drawable.ic_timeline_traffic_youfm);
        youfm.setAnchorIconResId(R.drawable.ic_timeline_anchor_youfm);

        youfm.setProgramSelectorIconResId(R.drawable.ic_program_select_youfm);

        return youfm;
    }

}
