/*
 * Describes one radio station: an identity from the StationID enum plus display data, mostly
 * Android resource ids for colours, logo and icons. Most of these values are set after
 * construction through setters. StationID pairs each station with a numeric id and a websocket
 * channel name, and can look a station up by either. Station does not override equals or hashCode,
 * so two instances with the same id count as different objects for list lookups such as indexOf.
 */
package de.hr.hrradio.commons.radiostations;

import java.io.Serializable;

public class Station {

    /**
     * Station ID enum with numeric id and websocket channel name.
     */
    public enum StationID implements Serializable {
        /**
         * Numeric ids run from 1 to 6 in declaration order. Channel names are upper case, and
         * HRINFO's channel name is HR_INFO, which differs from the constant name.
         */
        HR1(1, "HR1"), HR2(2, "HR2"), HR3(3, "HR3"), HR4(4, "HR4"), HRINFO(5, "HR_INFO"), YOUFM(6, "YOUFM");

        public final int id;

        public final String websocketChannelName;

        StationID(int id, String websocketChannelName) {
            this.id = id;
            this.websocketChannelName = websocketChannelName;
        }

        /**
         * This is a linear scan over all values; an id with no match, such as 0 or 7, returns null
         * rather than throwing.
         */
        public static StationID find(int id) {
            for (StationID stationID : StationID.values()) {
                if (stationID.id == id) {
                    return stationID;
                }
            }
            return null;
        }

        /**
         * equals is called on the constant's channel name, so a null argument returns null instead
         * of throwing. Matching is exact and case-sensitive, so "HRINFO" or "hr_info" return null.
         */
        public static StationID find(String websocketChannelName) {
            for (StationID stationID : StationID.values()) {
                if (stationID.websocketChannelName.equals(websocketChannelName)) {
                    return stationID;
                }
            }
            return null;
        }
    }

    private Station.StationID id;

    private String title;

    /**
     * The int colour fields hold R.color resource ids and stay 0 until set.
     */
    private int primaryLogoColor;

    private int linkColor;

    private int linkInteractionColor;

    private int primaryAlternativeColor;

    private int logoResId;

    private int notificationIconResId;

    /**
     * These Integer resource fields stay null until their setter is called. Callers that unbox
     * them to int, as TrackUtil.getTrackIconResId does, need them set first.
     */
    private Integer programFallbackImageResId;

    private Integer newsIconResId;

    private Integer musicIconResId;

    private Integer trafficIconResId;

    private Integer weatherIconResId;

    private Integer anchorIconResId;

    private Integer programSelectorIconResId;

    private String todayTabTitle;

    /**
     * Unlike the colour fields this is boxed, so an unset site id is null rather than 0.
     */
    private Integer atInternetSiteId;

    private String ivwCategory;

    /**
     * Only id and title are set here; everything else comes from the setters, as in the
     * RadioStationConstants factories.
     */
    public Station(Station.StationID id, String title) {

        this.id = id;
        this.title = title;

    }

    /**
     * Sets only id, title, primary logo colour and logo; every other int field stays 0 and every
     * Integer and String field stays null.
     */
    public Station(Station.StationID id, String title, int primaryLogoColor, String streamUrl, int logoResId) {
        this.id = id;
        this.title = title;
        this.primaryLogoColor = primaryLogoColor;
        this.logoResId = logoResId;
    }

    public Station.StationID getId() {
        return id;
    }

    public void setId(Station.StationID id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrimaryLogoColor() {
        return primaryLogoColor;
    }

    public void setPrimaryLogoColor(int primaryLogoColor) {
        this.primaryLogoColor = primaryLogoColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public int getLinkInteractionColor() {
        return linkInteractionColor;
    }

    public void setLinkInteractionColor(int linkInteractionColor) {
        this.linkInteractionColor = linkInteractionColor;
    }

    public int getPrimaryAlternativeColor() {
        return primaryAlternativeColor;
    }

    public void setPrimaryAlternativeColor(int primaryAlternativeColor) {
        this.primaryAlternativeColor = primaryAlternativeColor;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public int getNotificationIconResId() {
        return notificationIconResId;
    }

    public void setNotificationIconResId(int notificationIconResId) {
        this.notificationIconResId = notificationIconResId;
    }

    public Integer getProgramFallbackImageResId() {
        return programFallbackImageResId;
    }

    public void setProgramFallbackImageResId(Integer programFallbackImageResId) {
        this.programFallbackImageResId = programFallbackImageResId;
    }

    public String getTodayTabTitle() {
        return todayTabTitle;
    }

    public void setTodayTabTitle(String todayTabTitle) {
        this.todayTabTitle = todayTabTitle;
    }

    public Integer getAtInternetSiteId() {
        return atInternetSiteId;
    }

    public void setAtInternetSiteId(Integer atInternetSiteId) {
        this.atInternetSiteId = atInternetSiteId;
    }

    public String getIvwCategory() {
        return ivwCategory;
    }

    public void setIvwCategory(String ivwCategory) {
        this.ivwCategory = ivwCategory;
    }

    public Integer getNewsIconResId() {
        return newsIconResId;
    }

    public void setNewsIconResId(Integer newsIconResId) {
        this.newsIconResId = newsIconResId;
    }

    public Integer getMusicIconResId() {
        return musicIconResId;
    }

    public void setMusicIconResId(Integer musicIconResId) {
        this.musicIconResId = musicIconResId;
    }

    public Integer getTrafficIconResId() {
        return trafficIconResId;
    }

    public void setTrafficIconResId(Integer trafficIconResId) {
        this.trafficIconResId = trafficIconResId;
    }

    public Integer getWeatherIconResId() {
        return weatherIconResId;
    }

    public void setWeatherIconResId(Integer weatherIconResId) {
        this.weatherIconResId = weatherIconResId;
    }

    public Integer getAnchorIconResId() {
        return anchorIconResId;
    }

    public void setAnchorIconResId(Integer anchorIconResId) {
        this.anchorIconResId = anchorIconResId;
    }

    public Integer getProgramSelectorIconResId() {
        return programSelectorIconResId;
    }

    public void setProgramSelectorIconResId(Integer programSelectorIconResId) {
        this.programSelectorIconResId = programSelectorIconResId;
    }
}
