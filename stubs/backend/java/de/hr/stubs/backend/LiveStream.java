/*
 * Part of the backend stand-in (stubs/backend), for local runs and tests: a station's live HLS
 * stream. A master playlist names one media playlist, a sliding window of a little over two hours
 * up to now with a program date-time on every segment and no end tag; every segment is the one
 * short ADTS AAC file of the data folder (live/segment.aac) behind an ID3 tag with the segment's
 * MPEG-2 timestamp (as packed-audio HLS carries it), and the sequence advances with time.
 */
package de.hr.stubs.backend;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class LiveStream {

    private static final long WINDOW_MS = 2 * 60 * 60 * 1000L;
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    /** A zone offset without colon, which both the player and HlsStreamClient's pattern read. */
    private static final DateTimeFormatter PROGRAM_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);

    private final byte[] segment;
    private final long segmentMs;

    LiveStream(Path segmentFile) throws IOException {
        segment = Files.readAllBytes(segmentFile);
        segmentMs = durationMs(segment);
    }

    String master() {
        return "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\nmedia.m3u8\n";
    }

    /** Segment n covers n * segmentMs to (n + 1) * segmentMs since the epoch; the newest one has ended by now. */
    String media(long now) {
        long last = now / segmentMs - 1;
        long first = last - WINDOW_MS / segmentMs;
        String extinf = String.format(Locale.ROOT, "#EXTINF:%.3f,\n", segmentMs / 1000.0);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n")
                .append("#EXT-X-TARGETDURATION:").append((segmentMs + 999) / 1000).append('\n')
                .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long n = first; n <= last; n++) {
            m3u8.append("#EXT-X-PROGRAM-DATE-TIME:").append(PROGRAM_TIME.format(Instant.ofEpochMilli(n * segmentMs))).append('\n')
                    .append(extinf).append(n).append(".aac\n");
        }
        return m3u8.toString();
    }

    /** Segment n: an ID3 tag whose PRIV frame holds the 33-bit 90 kHz timestamp of its first sample, then the AAC frames. */
    byte[] segment(long n) {
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.US_ASCII);
        int frame = owner.length + 8;
        // Both sizes stay under 128, where ID3's syncsafe integers equal plain ones.
        return ByteBuffer.allocate(20 + frame + segment.length).put("ID3".getBytes(StandardCharsets.US_ASCII))
                .put(new byte[]{4, 0, 0}).putInt(10 + frame).put("PRIV".getBytes(StandardCharsets.US_ASCII)).putInt(frame)
                .putShort((short) 0).put(owner).putLong(n * segmentMs * 90 & 0x1FFFFFFFFL).put(segment).array();
    }

    /** Sums the samples of the ADTS frames: 1024 for each raw data block, at the rate of the header. */
    private static long durationMs(byte[] aac) {
        long samples = 0;
        int rate = 0;
        for (int i = 0; i + 7 <= aac.length; ) {
            rate = ADTS_RATES[(aac[i + 2] >> 2) & 0xF];
            samples += 1024L * ((aac[i + 6] & 0x3) + 1);
            i += ((aac[i + 3] & 0x3) << 11) | ((aac[i + 4] & 0xFF) << 3) | ((aac[i + 5] & 0xFF) >> 5);
        }
        return samples * 1000 / rate;
    }
}
