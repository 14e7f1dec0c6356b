package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.Arrays;
import java.util.Collection;

/**
 * Kind of a route. TransportRouteSign picks the NVV sign templates by ordinal, so the declaration
 * order is fixed: 5 and 6 regional trains, 9 and 10 trams, 11 bus, 12 collective taxi. A name that
 * occurs inside another name is declared after it, because TransportRouteUserPreferenceMigrator
 * takes the first name found in a legacy id.
 */
public enum TransportType {
    FREEWAY(1, "Autobahn", "A"),
    NATIONWIDE_ROAD(2, "Bundesstraße", "B"),
    COUNTRY_ROAD(3, "Landesstraße", "L"),
    DISTRICT_ROAD(4, "Kreisstraße", "K"),
    INFO(0, "Allgemeine Meldungen", null),
    REGIONAL_EXPRESS_TRAIN(5, "Regional-Express", null),
    REGIONAL_TRAIN(6, "Regionalbahn", null),
    LOCAL_TRAIN(7, "S-Bahn", null),
    SUBWAY(8, "U-Bahn", null),
    TRAM_TRAIN(9, "RegioTram", null),
    TRAM(10, "Straßenbahn", null),
    BUS(11, "Bus", null),
    COLLECTIVE_TAXI(12, "Anruf-Sammel-Taxi", null),
    @JsonEnumDefaultValue
    UNKNOWN(13, "Sonstige", null);

    /**
     * Types without a route of their own: their sign reads "INFO" and the overview shows one sign
     * per type.
     */
    public static final Collection<TransportType> NA_TYPES = Arrays.asList(INFO, UNKNOWN);

    private final Integer sortIndex;
    private final String title;
    private final String abbreviationPrefix;

    TransportType(Integer sortIndex, String title, String abbreviationPrefix) {
        this.sortIndex = sortIndex;
        this.title = title;
        this.abbreviationPrefix = abbreviationPrefix;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Written before the route identifier on the sign, e.g. "A" and "5" give "A5". Null for types
     * whose identifiers carry their own letters ("S1", "RE30").
     */
    public String getAbbreviationPrefix() {
        return abbreviationPrefix;
    }
}
