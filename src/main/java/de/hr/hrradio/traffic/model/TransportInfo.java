package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * What a message reports; TrafficInfoIcon shows a sign for each value but UNKNOWN.
 */
public enum TransportInfo {
    WARN_HINT,
    INFO,
    SLIP_DANGER,
    CARRIAGEWAY_REDUCED,
    CONSTRUCTION_SITE,
    FULL_LOCKOUT,
    TRAFFIC_JAM,
    ACCIDENT,
    @JsonEnumDefaultValue
    UNKNOWN
}
