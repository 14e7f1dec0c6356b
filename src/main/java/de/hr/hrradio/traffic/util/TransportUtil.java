/*
 * Static helpers that prepare traffic data for display. They group messages and routes by source,
 * narrow lists by route or by source, put messages, routes, sources and types in order, and merge
 * stored favourite routes into the fetched route list. The grouping methods return HashMaps, whose
 * key order is unspecified, so callers sort the key set with sortTransportSources or
 * sortTransportTypes before showing it. Most methods build new lists and leave their input as it
 * is; sortTransportRoutes instead reorders the list it receives.
 */
package de.hr.hrradio.traffic.util;

import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportUtil {
    /**
     * Messages without a route, or whose route has no type, are dropped. Every other message goes
     * into one list per route source, in input order. A null source becomes a null key, which
     * HashMap accepts.
     */
    public static Map<TransportSource, List<TransportMessage>> groupMessagesBySource(List<TransportMessage> transportMessages) {
        Map<TransportSource, List<TransportMessage>> transportMessagesBySource = new HashMap<>();
        for (TransportMessage transportMessage: transportMessages) {
            if (transportMessage.getRoute() == null || transportMessage.getRoute().getType() == null) {
               // skip invalid messages
               continue;
            }

            TransportSource transportSource = transportMessage.getRoute().getSource();

            // The bucket is created on the first message of a source, so every list in the result
            // holds at least one entry.
            if (transportMessagesBySource.get(transportSource) == null) {
                transportMessagesBySource.put(transportSource, new ArrayList<TransportMessage>());
            }

            transportMessagesBySource.get(transportSource).add(transportMessage);
        }

        return transportMessagesBySource;
    }

    /**
     * Same bucketing as for messages but with no validity check, so every route in the list must
     * be non-null.
     */
    public static Map<TransportSource, List<TransportRoute>> groupRoutesBySource(List<TransportRoute> transportRoutes) {
        Map<TransportSource, List<TransportRoute>> transportRoutesBySource = new HashMap<>();
        for (TransportRoute transportRoute: transportRoutes) {
            TransportSource transportSource = transportRoute.getSource();

            if (transportRoutesBySource.get(transportSource) == null) {
                transportRoutesBySource.put(transportSource, new ArrayList<TransportRoute>());
            }

            transportRoutesBySource.get(transportSource).add(transportRoute);
        }

        return transportRoutesBySource;
    }

    /**
     * Keeps the messages whose route matches one of the given routes by equalsIgnoreFillChars,
     * called on the filter route with the message route as argument. The output keeps the message
     * order.
     */
    public static List<TransportMessage> filterTransportMessages(List<TransportMessage> transportMessages, List<TransportRoute> byTransportRoutes) {
        List<TransportMessage> filteredTransportMessages = new ArrayList<>();

        for (TransportMessage transportMessage: transportMessages) {
            for (TransportRoute transportRoute: byTransportRoutes) {
                if (transportRoute.equalsIgnoreFillChars(transportMessage.getRoute())) {
                    filteredTransportMessages.add(transportMessage);
                }
            }
        }

        return filteredTransportMessages;
    }

    /**
     * Sources are compared by reference, so only the identical source object selects a route; the
     * input order is kept.
     */
    public static List<TransportRoute> filterTransportRoutes(List<TransportRoute> transportRoutes, TransportSource byTransportSource) {
        List<TransportRoute> filteredTransportRoutes = new ArrayList<>();

        for (TransportRoute transportRoute: transportRoutes) {
            if (transportRoute.getSource() == byTransportSource) {
                filteredTransportRoutes.add(transportRoute);
            }
        }

        return filteredTransportRoutes;
    }

    /**
     * Flattens all groups into one list and then sorts it as a whole, so messages from different
     * sources end up interleaved by route order.
     */
    public static List<TransportMessage> sortTransportMessages(Map<TransportSource, List<TransportMessage>> groupedMessages) {
        List<TransportMessage> transportMessagesToSort = new ArrayList<>();

        for (List<TransportMessage> transportMessages: groupedMessages.values()) {
            transportMessagesToSort.addAll(transportMessages);
        }

        return sortTransportMessages(transportMessagesToSort);
    }

    /**
     * Sorts a copy by TransportRoute.compareTo. When either message has no route, the pair counts
     * as equal.
     */
    public static List<TransportMessage> sortTransportMessages(Collection<TransportMessage> transportMessages) {
        final ArrayList<TransportMessage> transportRoutesToSort = new ArrayList<>(transportMessages);
        Collections.sort(transportRoutesToSort, new Comparator<TransportMessage>() {
            @Override
            public int compare(TransportMessage firstMessage, TransportMessage secondMessage) {
                TransportRoute firstRoute = firstMessage.getRoute();
                TransportRoute secondRoute = secondMessage.getRoute();
                if (firstRoute == null || secondRoute == null) {
                    return 0;
                }

                return firstRoute.compareTo(secondRoute);
            }
        });

        return transportRoutesToSort;
    }

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered.
     * A null entry compares as equal to anything.
     */
    public static List<TransportRoute> sortTransportRoutes(List<TransportRoute> transportRoutes) {
        Collections.sort(transportRoutes, new Comparator<TransportRoute>() {
        @Override
        public int compare(TransportRoute firstRoute, TransportRoute secondRoute) {
                if (firstRoute == null || secondRoute == null) {
                    return 0;
                }

                return firstRoute.compareTo(secondRoute);
            }
        });

        return transportRoutes;
    }

    /**
     * Orders a copy of the sources by ascending getSortIndex. The dialog's pager adapter and page
     * listener both rely on this order to map page positions to sources.
     */
    public static List<TransportSource> sortTransportSources(Collection<TransportSource> transportSources) {
        ArrayList<TransportSource> transportSourcesToSort = new ArrayList<>(transportSources);
        Collections.sort(transportSourcesToSort, new Comparator<TransportSource>() {
            @Override
            public int compare(TransportSource firstSource, TransportSource secondSource) {
                return firstSource.getSortIndex().compareTo(secondSource.getSortIndex());
            }
        });

        return transportSourcesToSort;
    }

    /**
     * Same ordering by getSortIndex, applied to types; the chooser adapter uses it to order its
     * sections.
     */
    public static List<TransportType> sortTransportTypes(Collection<TransportType> transportTypes) {
        ArrayList<TransportType> transportTypesToSort = new ArrayList<>(transportTypes);
        Collections.sort(transportTypesToSort, new Comparator<TransportType>() {
            @Override
            public int compare(TransportType firstType, TransportType secondType) {
                return firstType.getSortIndex().compareTo(secondType.getSortIndex());
            }
        });

        return transportTypesToSort;
    }

    /**
     * Appends the favourite routes the server list does not contain, checked by equals, after the
     * server routes and in favourite order. Example: server [A, B] and favourites [B, C] give [A,
     * B, C].
     */
    public static List<TransportRoute> addOrphanedFavRoutes(List<TransportRoute> serversideTransportRoutes, List<TransportRoute> favTransportRoutes) {
        List<TransportRoute> allTransportRoutes = new ArrayList<>(serversideTransportRoutes);
        // With no favourites, the server list itself is returned, not the copy made above.
        if(favTransportRoutes == null) {
            return serversideTransportRoutes;
        }
        for(TransportRoute transportRoute : favTransportRoutes) {
            if(!serversideTransportRoutes.contains(transportRoute)) {
               allTransportRoutes.add(transportRoute);
            }
        }
        return allTransportRoutes;
    }
}
