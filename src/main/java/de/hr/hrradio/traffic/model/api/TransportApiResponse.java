/*
 * Jackson target for the messages feed. Unknown keys are skipped, and getMessages returns null,
 * not an empty list, when the key is absent.
 */
package de.hr.hrradio.traffic.model.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.hrradio.traffic.model.TransportMessage;

import java.util.List;

/**
 * Root of the messages feed: {"messages": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransportApiResponse {

    private List<TransportMessage> messages;

    public List<TransportMessage> getMessages() {
        return messages;
    }
}
