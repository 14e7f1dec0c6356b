/*
 * Re-evaluates track states against a clock shifted back by the stream delay, and tells listeners
 * when the grouped result changes. Setting tracks, or changing either delay beyond the threshold,
 * calls reset. reset schedules a timer for the next track start and notifies at once. Each timer
 * run reschedules before notifying, so notifications step from start to start until no later start
 * is left. The natural delay decides past, present and future; the artificial delay, when set,
 * decides only the active marking and adds its own deadline.
 */
package de.hr.hrradio.commons.playlist.util;

import android.util.Log;

import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.service.TimeGroupedTracksListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Meldet Änderungen der Track-Zustände zeitversetzt per Timer an die Listener.
 */

public class TimeShiftedTrackNotifier {

  /**
   * Delay changes of this size or less in milliseconds are ignored, so small fluctuations in
   * measured delay do not restart the timer.
   */
  private int DELAY_DIFF_TRESHOLD_MS = 100;
  private TimeGroupedTracks timeGroupedTracks;
  private TimeGroupedTracks lastNotifiedTracks;
  private List<TimeGroupedTracksListener> timeGroupedTracksListeners = new ArrayList<>();
  private long naturalDelay;
  private Timer eventTimer;
  private Long artificialDelay;

  public TimeShiftedTrackNotifier(long naturalDelay) {
    this.naturalDelay = naturalDelay;
  }

  /**
   * Does nothing until tracks have been set, since every later step reads timeGroupedTracks.
   */
  public void reset() {
    if (timeGroupedTracks != null) {
      queueNextEvent();
      notifyTracksChanged();
    }
  }

  /**
   * Stoppt die geplante nächste Meldung.
   */
  public synchronized void cancelQueuedEvent() {
    // A cancelled Timer cannot schedule again, which is why queueNextEvent always creates a new
    // one.
    if (eventTimer != null) {
      try {
        eventTimer.cancel();
      } catch (Exception e) {
        Log.e(TimeShiftedTrackNotifier.class.getName(), "EventTimer can't be canceled", e);
      }
    }
  }

  private synchronized void queueNextEvent() {
    cancelQueuedEvent();
    // This local shadows the field: it is the wait until the next event, not the stream delay.
    Long artificialDelay = getNextEventDelay();
    if (artificialDelay != null) {
      eventTimer = new Timer();
      try {
        // The task reschedules before notifying so the chain continues; it runs on the Timer's
        // thread, so listeners are called from there.
        eventTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            queueNextEvent();
            notifyTracksChanged();
          }
        }, artificialDelay);
      } catch (Exception e) {
        Log.e(TimeShiftedTrackNotifier.class.getName(), "Error on EventTimer schedule", e);
      }
    }
  }

  private synchronized void notifyTracksChanged() {
    updateTrackStates(timeGroupedTracks);
    // Listeners receive copies, and only when they differ from the last notified set, so repeated
    // runs without a state change stay silent.
    TimeGroupedTracks newTimeGroupedTracks = toTimeGroupedTracks(timeGroupedTracks.getAllTracksDesc(), timeGroupedTracks.getChannel());
    if (lastNotifiedTracks == null || !lastNotifiedTracks.equals(newTimeGroupedTracks)) {
      for (TimeGroupedTracksListener timeGroupedTracksListener : timeGroupedTracksListeners) {
        timeGroupedTracksListener.tracksChanged(newTimeGroupedTracks);
      }
      lastNotifiedTracks = newTimeGroupedTracks;
    }
  }

  private void updateTrackStates(final TimeGroupedTracks timeGroupedTracks) {
    final long shiftedNow = shiftedNowMillisByNaturalDelay();
    final long shiftedNowForActiveState = shiftedNowMillisByArtificialDelay() == null ? shiftedNow : shiftedNowMillisByArtificialDelay();
    final List<Track> previous = timeGroupedTracks.getNonFutureTracksDesc();
    // Zustand nach natürlichem Versatz, Aktiv-Markierung nach künstlichem Versatz, falls gesetzt
    TrackUtil.updateTrackState(previous, shiftedNow);
    TrackUtil.updateActiveState(previous, shiftedNowForActiveState);
    final List<Track> next = timeGroupedTracks.getNextDesc();
    TrackUtil.updateStateToFuture(next);
  }

  /**
   * With a natural delay of 30 000 ms, track states are judged as of 30 seconds ago.
   */
  private long shiftedNowMillisByNaturalDelay() {
    return System.currentTimeMillis() - naturalDelay;
  }

  private Long shiftedNowMillisByArtificialDelay() {
    if (artificialDelay == null) {
      return null;
    } else {
      return System.currentTimeMillis() - artificialDelay;
    }
  }

  /**
   * @return Delay bis zum nächsten Event oder <code>null</code>, wenn kein Folgeevent mehr vorgesehen ist.
   */
  private Long getNextEventDelay() {
    // The timer waits for whichever deadline comes first: a natural start in 5 000 ms and an
    // artificial one in 2 000 ms give 2 000 ms; null means no further event is scheduled.
    final Track nextNatural = getNextNaturalTrack();
    final Track nextArtificial = getNextArtificialTrack();
    Long naturalDelay = null;
    Long artificialDelay = null;
    if (nextNatural != null) {
      naturalDelay = nextNatural.getStart() - shiftedNowMillisByNaturalDelay();
    }
    if (nextArtificial != null) {
      artificialDelay = nextArtificial.getStart() - shiftedNowMillisByArtificialDelay();
    }
    Long result = null;
    if (artificialDelay != null && naturalDelay != null) {
      result = Math.min(artificialDelay, naturalDelay);
    } else {
      if (artificialDelay == null && naturalDelay == null) {
        result = null;
      } else {
        result = artificialDelay != null ? artificialDelay : naturalDelay;
      }
    }
    return result;
  }

  private Track getNextNaturalTrack() {
    return getNextNonFutureTrack(shiftedNowMillisByNaturalDelay());
  }

  private Track getNextArtificialTrack() {
    final Long shiftedNowMillisByArtificialDelay = shiftedNowMillisByArtificialDelay();
    return shiftedNowMillisByArtificialDelay != null ? getNextNonFutureTrack(shiftedNowMillisByArtificialDelay) : null;
  }

  /**
   * Picks the track with the smallest positive start minus now, that is, the next one to begin;
   * with now 100 and starts 130 and 150 it returns the track at 130.
   */
  private Track getNextNonFutureTrack(final long now) {
    Track result = null;
    for (final Track track : timeGroupedTracks.getNonFutureTracksDesc()) {
      if (track.getStart() != null && track.getEnd() != null) {// Tracks ohne Start- oder Endzeit überspringen
        long delay = track.getStart() - now;
        if ( (delay > 0) && (result == null || delay < result.getStart() - now) ) {
          result = track;
        }
      }
    }
    return result;
  }

  private TimeGroupedTracks toTimeGroupedTracks(List<Track> tracks, String channel) {
    TimeGroupedTracks result = new TimeGroupedTracks();
    result.setChannel(channel);
    for (Track track : tracks) {
      Track trackCopy = track.copy();

      // The state alone picks the bucket; if several tracks are PRESENT, the last one iterated
      // becomes current.
      if(trackCopy.getState() == Track.State.FUTURE)
        result.getNextDesc().add(trackCopy);
      else if(trackCopy.getState() == Track.State.PRESENT)
        result.setCurrent(trackCopy);
      else
        result.getPreviousDesc().add(trackCopy);
    }
    return result;
  }

  public void setTimeGroupedTracks(TimeGroupedTracks timeGroupedTracks) {
    this.timeGroupedTracks = timeGroupedTracks;
    reset();
  }

  public synchronized void addTimeGroupedTracksListener(TimeGroupedTracksListener timeGroupedTracksListener) {
    timeGroupedTracksListeners.add(timeGroupedTracksListener);
  }

  /**
   * A stored 30 000 ms with a new 30 080 ms is ignored, while 30 150 ms is applied and resets.
   */
  public void setNaturalDelay(long naturalDelay) {
    if (Math.abs(this.naturalDelay - naturalDelay) > DELAY_DIFF_TRESHOLD_MS) {
      this.naturalDelay = naturalDelay;
      reset();
    }
  }

  public void setArtificialDelay(Long artificialDelay) {
    // Switching to or from null always applies and resets; between two values the difference must
    // exceed the threshold.
    if (this.artificialDelay != artificialDelay) {
      // Nur wenn Differenz zu groß ist, dann kommt es zum Reset
      if (this.artificialDelay == null || artificialDelay == null || Math.abs(this.artificialDelay - artificialDelay) > DELAY_DIFF_TRESHOLD_MS) {
        this.artificialDelay = artificialDelay;
        reset();
      }
    }
  }
}
