/*
 * Downloads transport messages and available routes as JSON from URLs in the loaded service
 * configuration and maps them with Jackson. A missing response object or list becomes an empty
 * list. Network or parsing failures surface as IOException. The filtered variant fetches the full
 * message list and narrows it to the given routes through TransportUtil.
 */
package de.hr.hrradio.traffic.model.api;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.util.TransportUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class TransportApi {


    public static List<TransportMessage> getAllTransportMessages(Context context) throws IOException {
        String jsonString = HttpJsonClient.get(context, ServiceUrlLoader.URL_CONFIG.getTransport().getMessages());

        ObjectMapper objectMapper = new ObjectMapper();
        // Enum values the app does not know map to the enum's default instead of failing the whole
        // response.
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);  // set to default value on unknown values

        TransportApiResponse objectsWithMessage = objectMapper.readValue(jsonString, TransportApiResponse.class);   // deserialize JSON

        // A body of JSON null makes readValue return null, so both the null object and a missing
        // messages list yield an empty list.
        if (objectsWithMessage == null || objectsWithMessage.getMessages() == null) {
            return Collections.emptyList();
        }

        return objectsWithMessage.getMessages();
    }


    public static List<TransportMessage> getTransportMessagesForListOfRoutes(Context context, List<TransportRoute> transportRoutesToFilterFor) throws IOException, JSONException {
        List<TransportMessage> allTransportMessages = getAllTransportMessages(context);
        // Every call downloads the complete message list again; nothing is cached between calls.
        List<TransportMessage> filterTransportMessages = TransportUtil.filterTransportMessages(allTransportMessages, transportRoutesToFilterFor);

        return filterTransportMessages;
    }


    public static List<TransportRoute> getAvailableTransportRoutes(Context context) throws IOException {
        String jsonString = HttpJsonClient.get(context, ServiceUrlLoader.URL_CONFIG.getTransport().getAllRoutes());

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);  // set to default value on unknown values

        AvailableTransportRoutesResponse availableRoutes = objectMapper.readValue(jsonString, AvailableTransportRoutesResponse.class);   // deserialize JSON

        // Same fallback as for messages: no object or no route list gives an empty list.
        if (availableRoutes == null || availableRoutes.getTransportRoutes() == null) {
            return Collections.emptyList();
        }

        return availableRoutes.getTransportRoutes();
    }
}
