/*
 * Part of the backend stand-in (stubs/backend), for local runs and tests: the EPG feeds "epg" and
 * "epgDay" per station, as teaser JSON of programmes, computed from the daily schedules in the
 * data folder (schedules/epg.json) for the current time or the asked date, in the local time zone.
 */
package de.hr.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class EpgFeed {

    /** The live feed holds the programmes that touch this span before and after now. */
    private static final long AROUND_MS = 6 * 60 * 60 * 1000L;
    private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");

    private final ObjectMapper mapper;
    /** Per station: "defaults" (teaser keys of every programme) and "programs" (one day, each with "start" HH:mm). */
    private final JsonNode schedules;

    EpgFeed(ObjectMapper mapper, Path file) throws IOException {
        this.mapper = mapper;
        this.schedules = mapper.readTree(file.toFile());
    }

    /** The programmes running from six hours before now to six hours after, the one running now among them. */
    String around(String station, long now) throws IOException {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        List<ObjectNode> programmes = new ArrayList<>();
        for (LocalDate day = today.minusDays(1); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            for (ObjectNode programme : programmes(station, day)) {
                if (programme.get("endingMsUtc").asLong() > now - AROUND_MS && programme.get("startingMsUtc").asLong() < now + AROUND_MS) {
                    programmes.add(programme);
                }
            }
        }
        return feed(programmes);
    }

    /** The programmes starting on the given day. */
    String day(String station, LocalDate day) throws IOException {
        return feed(programmes(station, day));
    }

    private String feed(List<ObjectNode> programmes) throws IOException {
        ObjectNode feed = mapper.createObjectNode();
        feed.putArray("teasers").addAll(programmes);
        return mapper.writeValueAsString(feed);
    }

    /** One day's schedule as programme teasers; each ends where the next begins, the last at the next day's first. */
    private List<ObjectNode> programmes(String station, LocalDate day) {
        JsonNode schedule = schedules.get(station);
        JsonNode programs = schedule.get("programs");
        List<ObjectNode> result = new ArrayList<>();
        for (int i = 0; i < programs.size(); i++) {
            JsonNode program = programs.get(i);
            long start = startOf(day, program);
            long end = i + 1 < programs.size() ? startOf(day, programs.get(i + 1)) : startOf(day.plusDays(1), programs.get(0));
            ObjectNode teaser = mapper.createObjectNode();
            teaser.put("jcr:primaryType", "hr-epg-nt:program");
            teaser.put("sophora:id", station + "-" + ID_TIME.format(day.atTime(LocalTime.parse(program.get("start").asText()))));
            teaser.setAll((ObjectNode) schedule.get("defaults").deepCopy());
            teaser.setAll((ObjectNode) program.deepCopy());
            teaser.remove("start");
            teaser.put("startingMsUtc", start);
            teaser.put("endingMsUtc", end);
            result.add(teaser);
        }
        return result;
    }

    private static long startOf(LocalDate day, JsonNode program) {
        return day.atTime(LocalTime.parse(program.get("start").asText())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
