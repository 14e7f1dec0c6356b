/*
 * Holds the endpoint URLs and document links that the app reads from a JSON config, as plain
 * fields with getters and setters. ServiceUrlLoader parses the JSON into this type with Jackson
 * and publishes it as a static. Keys absent from the JSON leave their field null. Per-station
 * values are grouped in StationSet, where getForStation picks one by station ID. Traffic endpoints
 * and document links sit in their own nested types.
 */
package de.hr.hrradio.base.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.hrradio.commons.radiostations.Station;

/**
 * With ignoreUnknown set, JSON keys that have no matching field are skipped instead of failing the
 * whole parse; the nested types carry the same annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceUrlConfig {

    private String news;
    private String playlistWS;
    private String playlistWSv2;
    private String weatherForecast;
    private Transport transport;
    /**
     * streams, epg, epgDay, today and contact each carry one string per station; callers pick the
     * right one with StationSet.getForStation.
     */
    private StationSet streams;
    private StationSet epg;
    private StationSet epgDay;
    private StationSet today;
    private StationSet contact;
    private InfoDocuments infoDocuments;
    /**
     * This top-level contactEmail is separate from InfoDocuments.contactEmail; they come from
     * different levels of the JSON and can hold different values.
     */
    private String contactEmail;

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getPlaylistWS() {
        return playlistWS;
    }

    public void setPlaylistWS(String playlistWS) {
        this.playlistWS = playlistWS;
    }

    public String getPlaylistWSv2() {
        return playlistWSv2;
    }

    public void setPlaylistWSv2(String playlistWSv2) {
        this.playlistWSv2 = playlistWSv2;
    }

    public String getWeatherForecast() {
        return weatherForecast;
    }

    public void setWeatherForecast(String weatherForecast) {
        this.weatherForecast = weatherForecast;
    }

    public Transport getTransport() {
        return transport;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public StationSet getStreams() {
        return streams;
    }

    public void setStreams(StationSet streams) {
        this.streams = streams;
    }

    public StationSet getEpg() {
        return epg;
    }

    public void setEpg(StationSet epg) {
        this.epg = epg;
    }

    public StationSet getEpgDay() {
        return epgDay;
    }

    public void setEpgDay(StationSet epgDay) {
        this.epgDay = epgDay;
    }

    public StationSet getToday() {
        return today;
    }

    public void setToday(StationSet today) {
        this.today = today;
    }

    public StationSet getContact() {
        return contact;
    }

    public void setContact(StationSet contact) {
        this.contact = contact;
    }

    public InfoDocuments getInfoDocuments() {
        return infoDocuments;
    }

    public void setInfoDocuments(InfoDocuments infoDocuments) {
        this.infoDocuments = infoDocuments;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    /**
     * One string per station, keyed by the JSON names hr1 to youfm; a station missing from the
     * JSON yields null from its getter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class StationSet {
        private String hr1;
        private String hr2;
        private String hr3;
        private String hr4;
        private String hrinfo;
        private String youfm;

        public String getHr1() {
            return hr1;
        }

        public void setHr1(String hr1) {
            this.hr1 = hr1;
        }

        public String getHr2() {
            return hr2;
        }

        public void setHr2(String hr2) {
            this.hr2 = hr2;
        }

        public String getHr3() {
            return hr3;
        }

        public void setHr3(String hr3) {
            this.hr3 = hr3;
        }

        public String getHr4() {
            return hr4;
        }

        public void setHr4(String hr4) {
            this.hr4 = hr4;
        }

        public String getHrinfo() {
            return hrinfo;
        }

        public void setHrinfo(String hrinfo) {
            this.hrinfo = hrinfo;
        }

        public String getYoufm() {
            return youfm;
        }

        public void setYoufm(String youfm) {
            this.youfm = youfm;
        }

        /**
         * Maps a station ID to its field: HR1 returns hr1, YOUFM returns youfm, and so on. Any
         * enum constant not listed falls to default and yields null, as does a station absent from
         * the JSON, so callers must check the result. A null stationID throws
         * NullPointerException, as switching on a null enum does in Java.
         */
        public String getForStation(Station.StationID stationID) {
            switch(stationID) {
                case HR1  : return getHr1();
                case HR2  : return getHr2();
                case HR3  : return getHr3();
                case HR4  : return getHr4();
                case YOUFM  : return getYoufm();
                case HRINFO: return getHrinfo();
                default   : return null;
            }
        }
    }

    /**
     * Groups the two traffic endpoints, messages and allRoutes; each is null if its key is
     * missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Transport {
        private String messages;
        private String allRoutes;
        public String getMessages() {
            return messages;
        }
        public void setMessages(String messages) {
            this.messages = messages;
        }
        public String getAllRoutes() {
            return allRoutes;
        }
        public void setAllRoutes(String allRoutes) {
            this.allRoutes = allRoutes;
        }
    }

    /**
     * Links to info pages; imprintWeb is used by the onboarding privacy text as the target of its
     * privacy-policy link.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class InfoDocuments {
        private String imprint;
        private String imprintWeb;
        private String faq;
        private String contactEmail;
        private String openSource;
        private String hsAppPromo;
        private String feedbackForm;

        public String getImprint() {
            return imprint;
        }

        public void setImprint(String imprint) {
            this.imprint = imprint;
        }

        public String getImprintWeb() {
            return imprintWeb;
        }

        public void setImprintWeb(String imprintWeb) {
            this.imprintWeb = imprintWeb;
        }

        public String getFaq() {
            return faq;
        }

        public void setFaq(String faq) {
            this.faq = faq;
        }

        public String getContactEmail() {
            return contactEmail;
        }

        public void setContactEmail(String contactEmail) {
            this.contactEmail = contactEmail;
        }

        public String getOpenSource() {
            return openSource;
        }

        public void setOpenSource(String openSource) {
            this.openSource = openSource;
        }

        public String getHsAppPromo() {
            return hsAppPromo;
        }

        public void setHsAppPromo(String hsAppPromo) {
            this.hsAppPromo = hsAppPromo;
        }

        public String getFeedbackForm() {
            return feedbackForm;
        }

        public void setFeedbackForm(String feedbackForm) {
            this.feedbackForm = feedbackForm;
        }
    }
}
