/*
 * Part of the backend stand-in (stubs/backend), for local runs and tests: the playlist websocket.
 * Each channel plays its track list of the data folder (schedules/tracks.json) in a loop counted
 * from the epoch. On connect it pushes one "playlist" message per channel with the tracks of the
 * last two hours, the current one and the next ones, and pushes a channel again when its current
 * track ends. Clients send nothing.
 */
package de.hr.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class PlaylistSocket {

    private static final long HISTORY_MS = 2 * 60 * 60 * 1000L;
    private static final int NEXT_COUNT = 2;

    private final ObjectMapper mapper;
    /** Per websocket channel name: the tracks in playing order, each with its "duration" in seconds. */
    private final JsonNode tracks;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "backend-stand-in-playlist");
        thread.setDaemon(true);
        return thread;
    });

    PlaylistSocket(ObjectMapper mapper, Path file) throws IOException {
        this.mapper = mapper;
        this.tracks = mapper.readTree(file.toFile());
    }

    void close() {
        scheduler.shutdownNow();
    }

    /** A listener for one connection; base is the server root that "{base}" in the data becomes. */
    WebSocketListener listener(String base) {
        return new WebSocketListener() {
            private final Map<String, Long> sentStarts = new HashMap<>();
            private volatile boolean closed;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                scheduler.execute(() -> push(webSocket));
            }

            /** Sends each channel whose current track is not the one last sent, then waits for the next track end. */
            private void push(WebSocket webSocket) {
                if (closed) {
                    return;
                }
                long now = System.currentTimeMillis();
                long nextEnd = Long.MAX_VALUE;
                for (Iterator<String> channels = tracks.fieldNames(); channels.hasNext(); ) {
                    String channel = channels.next();
                    ObjectNode message = message(channel, now);
                    JsonNode current = message.get("current");
                    if (!Long.valueOf(current.get("start").asLong()).equals(sentStarts.get(channel))) {
                        sentStarts.put(channel, current.get("start").asLong());
                        webSocket.send(toJson(message).replace("{base}", base));
                    }
                    nextEnd = Math.min(nextEnd, current.get("end").asLong());
                }
                scheduler.schedule(() -> push(webSocket), nextEnd - now + 10, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                closed = true;
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed = true;
            }
        };
    }

    /** The channel's message at the given time: previous tracks up to two hours back, current, next. */
    private ObjectNode message(String channel, long now) {
        JsonNode list = tracks.get(channel);
        long cycle = 0;
        for (JsonNode track : list) {
            cycle += durationMs(track);
        }
        int index = 0;
        long start = now - Math.floorMod(now, cycle);
        while (start + durationMs(list.get(index)) <= now) {
            start += durationMs(list.get(index++));
        }

        List<JsonNode> previous = new ArrayList<>();
        long previousStart = start;
        for (int i = index; previousStart > now - HISTORY_MS; ) {
            i = (i + list.size() - 1) % list.size();
            previousStart -= durationMs(list.get(i));
            previous.add(track(channel, list, i, previousStart));
        }
        Collections.reverse(previous);

        ObjectNode message = mapper.createObjectNode();
        message.put("type", "playlist");
        message.put("channel", channel);
        message.putArray("previous").addAll(previous);
        ObjectNode current = track(channel, list, index, start);
        message.set("current", current);
        ArrayNode next = message.putArray("next");
        long nextStart = current.get("end").asLong();
        for (int n = 1, i = index; n <= NEXT_COUNT; n++) {
            i = (i + 1) % list.size();
            next.add(track(channel, list, i, nextStart));
            nextStart += durationMs(list.get(i));
        }
        message.put("lastUpdate", now);
        message.put("serverTime", now);
        message.put("cacheKey", channel + "-" + start);
        return message;
    }

    private ObjectNode track(String channel, JsonNode list, int index, long start) {
        ObjectNode track = mapper.createObjectNode();
        track.put("id", channel.toLowerCase(Locale.ROOT) + "-" + index);
        track.setAll((ObjectNode) list.get(index).deepCopy());
        track.put("start", start);
        track.put("end", start + durationMs(list.get(index)));
        return track;
    }

    private static long durationMs(JsonNode track) {
        return track.get("duration").asLong() * 1000;
    }

    private String toJson(JsonNode node) {
        try {
            return mapper.writeValueAsString(node);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
