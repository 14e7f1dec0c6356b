/*
 * Measures how far an HLS live stream lags behind wall-clock time, in two independent ways that
 * share only the master URL checked in the constructor. meassureDelay prepares a paused ExoPlayer
 * on the master playlist, waits for its first timeline change, and reports the current time minus
 * the stream's program time at the player position. It then releases the player.
 * getTechnicalDelayMs fetches the master playlist over HTTP and takes the first variant URI after
 * #EXT-X-STREAM-INF. It downloads that media playlist and subtracts its last
 * #EXT-X-PROGRAM-DATE-TIME from the current time, corrected by the file's age taken from the
 * Last-Modified and Date headers.
 */
package de.hr.hrradio.commons.playlist.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import de.hr.appcommonslibrary.networking.service.HttpException;
import de.hr.appcommonslibrary.networking.service.HttpUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Ermittelt den Versatz eines HLS-Livestreams anhand der Programm-Zeit
 * (#EXT-X-PROGRAM-DATE-TIME) in der Media-Playlist.
 */
public class HlsStreamClient {

  private static final String HLS_PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME:";
  /**
   * Single static instance shared by all clients; the value after the tag must match this pattern,
   * or parse throws ParseException, which getNaturalDelayMs catches and turns into a result of 0.
   */
  private static final DateFormat FERNCAST_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.GERMANY);
  private final static String HLS_MEDIA_STREAM_INF = "#EXT-X-STREAM-INF:";
  private static final String LOG_TAG = HlsStreamClient.class.getSimpleName();

  /**
   * Always true, so getMediaPlaylistUrls stops at the first variant and getTechnicalDelayMs
   * measures exactly one media playlist at most.
   */
  private final boolean firstListOnly = true;
  private String url;

  public interface MeassurementListener {
    void meassuredStreamDelayMs(Long millis);
  }

  private ExoPlayer meassurePlayer;
  private Player.EventListener meassureListener;

  /**
   * Decides from the URI alone, so no network access happens here; any URI ExoPlayer does not
   * classify as HLS is refused before any measurement can start.
   */
  public HlsStreamClient(final String masterPlaylistUri) throws IOException {
    if (Util.inferContentType(Uri.parse(masterPlaylistUri)) != C.TYPE_HLS) {
      throw new IOException("abgelehnt, weil kein HLS: "+masterPlaylistUri);
    }
    url = masterPlaylistUri;
  }

  /**
   * A player left over from an earlier call is released first, so only the most recent call can
   * report; the result arrives asynchronously through the listener once the player has loaded the
   * manifest.
   */
  public synchronized void meassureDelay(final Context context, final MeassurementListener meassurement) {
    if (meassurePlayer != null) {
      meassurePlayer.release();
      meassurePlayer = null;
    }
    meassureListener = new Player.EventListener() {
      @Override
      public void onTimelineChanged(final Timeline timeline, final Object manifest, final int reason) {
        // Reads the manifest from the player rather than from the callback argument; a missing or
        // non-HLS manifest produces no report.
        Object currentManifest = meassurePlayer.getCurrentManifest();
        if (currentManifest != null && currentManifest instanceof HlsManifest) {
          final HlsManifest hlsManifest = (HlsManifest)currentManifest;
          if (hlsManifest.mediaPlaylist != null) {
            // startTimeUs is the absolute program time of the playlist start in microseconds; e.g.
            // 1 000 000 000 µs becomes 1 000 000 ms, plus a 5 000 ms position gives 1 005 000 ms
            // since the epoch.
            final Date positionDate = new Date(hlsManifest.mediaPlaylist.startTimeUs / 1000 + meassurePlayer.getCurrentPosition());
            Log.d(LOG_TAG, "Uhrzeit im Stream ist "+positionDate);
            final Long streamDelay = System.currentTimeMillis() - positionDate.getTime();
            meassurement.meassuredStreamDelayMs(streamDelay);
          }
        }
        // The player is torn down after the first timeline change whether or not a delay was
        // reported, so each call notifies the listener at most once.
        meassurePlayer.removeListener(meassureListener);
        meassurePlayer.release();
        meassurePlayer = null;
      }
    };

    // All buffer durations are zero because only the playlist timing is needed, not media to play;
    // with playWhenReady false the position stays at its start.
    final DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
        .setBufferDurationsMs(0, 0, 0, 0)
        .createDefaultLoadControl();
    meassurePlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context), new DefaultTrackSelector(), loadControl);
    meassurePlayer.addListener(meassureListener);
    meassurePlayer.setPlayWhenReady(false);
    final HlsExtractorFactory hlsExtractorFactory = HlsExtractorFactory.DEFAULT;
    final HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(new DefaultDataSourceFactory(context, HlsStreamClient.class.getSimpleName()))
        .setExtractorFactory(hlsExtractorFactory)
        .createMediaSource(Uri.parse(url));
    meassurePlayer.prepare(hlsMediaSource);
 }

  private List<String> mediaPlaylistUrls = new ArrayList<String>();

  /**
   * Returns the delay of the last media playlist processed, or null if the master lists none; a
   * failure fetching the master throws, while a failure on a media playlist yields 0.
   */
  public Long getTechnicalDelayMs() throws IOException {
    Long result = null;

    mediaPlaylistUrls = getMediaPlaylistUrls(url);
    for (final String url : mediaPlaylistUrls) {
      result = getNaturalDelayMs(url);
      Log.d(LOG_TAG, url+" technischer Versatz: "+result);
    }
    return result;
  }

  private List<String> getMediaPlaylistUrls(final String masterUrl) throws IOException {
    final List<String> mediaPlaylistUrls = new ArrayList<String>();
    String playListBlock;
    playListBlock = get(masterUrl);
    final List<String> lines = Arrays.asList(playListBlock.split("\n"));
    for (final Iterator<String> iterator = lines.iterator(); iterator.hasNext(); ) {
      // The line right after the tag is taken as the variant URI, as HLS places it there.
      if (iterator.next().startsWith(HLS_MEDIA_STREAM_INF)) {
        String line = iterator.next();
        if (!line.startsWith("http")) {
          // relative URL auf das Verzeichnis der Master-Playlist beziehen
          line = masterUrl.substring(0, masterUrl.lastIndexOf("/") + 1) + line;
        }
        mediaPlaylistUrls.add(line);
        if (firstListOnly) {
          break;
        }
      }
    }
    return mediaPlaylistUrls;
  }

  /**
   * Any exception, including a playlist without a program-time tag, is logged and leaves the
   * result at 0, so callers cannot tell a failure from zero delay.
   */
  private long getNaturalDelayMs(final String url) {
    InputStream is = null;
    HttpURLConnection urlConnection = null;
    long result = 0;
    try {
      urlConnection = HttpUtil.createHttpURLConnection(url, "GET");
      urlConnection.connect();
      is = urlConnection.getInputStream();
      final int responseCode = urlConnection.getResponseCode();
      if (responseCode >= 400) {
        throw new HttpException("HTTP error", responseCode);
      }
      // der Inhalt wird als String eingelesen
      final Date streamTime = getProgramDateTime(convertStreamToString(is));
      final long modifiedTime = urlConnection.getHeaderFieldDate("Last-Modified", 0);
      final long headerFieldDate = urlConnection.getHeaderFieldDate("Date", 0);
      // Age of the playlist when served: Date 10 000 ms minus Last-Modified 4 000 ms gives 6 000
      // ms; a missing Last-Modified header counts as age 0.
      final long modifiedAge = modifiedTime > 0 ? headerFieldDate - modifiedTime : 0;
      Log.i(LOG_TAG, "Stream-Zeit "+streamTime+" bei Dateialter "+modifiedAge+" ms");
      // With now minus stream time at 20 000 ms and an age of 6 000 ms, the reported delay is 14
      // 000 ms.
      result = (System.currentTimeMillis() - streamTime.getTime()) - modifiedAge;
      // Logs the master URL held in the field, not the media playlist URL passed in.
      Log.i(LOG_TAG, "Livestream-Versatz "+result+" ms zu Programm-Zeit für "+this.url);
    } catch (final Exception exp) {
      Log.e(LOG_TAG, "Berechnung des Livestream-Versatzes gescheitert", exp);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return result;
  }

  /**
   * Scans from the end so the last program-time tag, belonging to the newest segment, wins;
   * returns null when the playlist has no such tag.
   */
  private Date getProgramDateTime(final String mediaPlaylistBlock) throws ParseException {
    Date result = null;
    final List<String> lines = Arrays.asList(mediaPlaylistBlock.split("\n"));
    for (final ListIterator<String> iterator = lines.listIterator(lines.size()); iterator.hasPrevious(); ) {
      final String element = iterator.previous();
      if (element.startsWith(HLS_PROGRAM_DATE_TIME)) {
        // letzte Programm-Zeit der Playlist, Wert hinter dem Tag
        final String line = element;
        final String data = line.substring(HLS_PROGRAM_DATE_TIME.length());
        result = FERNCAST_FORMAT.parse(data);
        break;
      }
    }
    return result;
  }

  /**
   * Lädt das Dokument synchron.
   * @param url abzufragende Uri
   * @return den ganzen Dokument-Inhalt als String.
   */
  private static String get(final String url) throws IOException {
    String result;
    InputStream is = null;
    HttpURLConnection urlConnection = null;
    try {
      urlConnection = HttpUtil.createHttpURLConnection(url, "GET");
      urlConnection.connect();
      is = urlConnection.getInputStream();
      final int responseCode = urlConnection.getResponseCode();
      if (responseCode >= 400) {
        throw new HttpException("HTTP error", responseCode);
      }
      // der Inhalt wird als String eingelesen
      final String resultAtThread = convertStreamToString(is);
      result = resultAtThread;
    } catch (final FileNotFoundException e) {
      // HttpURLConnection signals a missing resource with FileNotFoundException, which is reported
      // as status 404.
      throw new HttpException(e, 404);
    } catch (final Exception e) {
      // Every other failure, including the HttpException thrown above, is wrapped in a new
      // HttpException.
      throw new HttpException(e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return result;
  }

  /**
   * readLine drops "\r\n" and "\n" alike and each line gets "\n" back, so the split("\n") in the
   * callers works for either ending; decoding uses the platform default charset.
   */
  private static String convertStreamToString(final InputStream is) throws IOException {
    final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    final StringBuilder sb = new StringBuilder();
    try {
      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } finally {
      try {
        is.close();
      } catch (final IOException e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }
}
