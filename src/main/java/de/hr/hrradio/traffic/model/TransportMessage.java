package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One traffic message as the messages feed delivers it. Jackson fills the fields by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransportMessage {

    private TransportRoute route;

    private TransportInfo info;

    private String title;

    private String subtitle;

    private String description;

    public TransportRoute getRoute() {
        return route;
    }

    public TransportInfo getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }
}
