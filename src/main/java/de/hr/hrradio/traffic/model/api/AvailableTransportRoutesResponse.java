/*
 * Jackson target for the routes feed. Only the transportRoutes array is read and other keys are
 * skipped. The getter returns null when that key is absent.
 */
package de.hr.hrradio.traffic.model.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.hrradio.traffic.model.TransportRoute;

import java.util.List;

/**
 * Root of the routes feed: {"transportRoutes": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailableTransportRoutesResponse {

    private List<TransportRoute> transportRoutes;

    public List<TransportRoute> getTransportRoutes() {
        return transportRoutes;
    }
}
