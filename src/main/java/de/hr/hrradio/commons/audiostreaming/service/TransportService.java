/*
 * Controls an ExoPlayer's play, pause, stop, seek and relative stepping, and can fade the volume
 * in and out around these actions with Ramp threads. When Ramp.algorithm is set, pause, stop and
 * stepping first run a Ramp.Off fade, and the action runs only if that fade completes without
 * being aborted. When Ramp.algorithm is null, these actions happen at once. Every player and
 * volume call is posted to one Handler. Volume starts at zero and is raised only when the player
 * reports it is ready with playWhenReady set and the service is not muted. Relative steps add up
 * in a shared target and are applied once after a 200 ms pause.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import de.hr.appcommonslibrary.util.SleepThread;

public class TransportService implements Player.EventListener {

  private static final String LOG_TAG = "TransportService";

  public static final float ON_VOLUME = 1.0f;
  public static final float OFF_VOLUME = 0.0f;

  private Player player;
  private ExoPlayer.AudioComponent ac;
  /**
   * Bound to the Looper of the thread that builds this object; ramp and sleep threads post through
   * it, so the player is only touched on that thread.
   */
  private Handler handler = new Handler();
  /**
   * Running ramp threads are kept so that a ramp in the opposite direction can interrupt them, and
   * so that a second ramp in the same direction is not started while one is alive.
   */
  private Thread switchingOn, switchingOff;
  private boolean isLive = true;
  /**
   * Pending absolute step target in ms: null when no step is pending, C.TIME_UNSET when the target
   * is the live edge.
   */
  private Long stepping = null;
  private SleepThread doSteppingThread;
  private boolean muted = false;

  public TransportService(Player player) {
    this.player = player;
    player.addListener(this);
    // The cast throws ClassCastException unless the given Player is an ExoPlayer.
    ac = ((ExoPlayer) player).getAudioComponent();
    // Starts silent so that onPlayerStateChanged can switch or fade the volume on once playback is
    // ready.
    performVolumeChange(OFF_VOLUME);
  }

  /**
   * Starts playback as soon as the player is ready.
   */
  public void play() {
    Log.i(LOG_TAG, "play when ready");
    performPlay();
  }

  /**
   * Turns the volume on once the player is ready to play
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (playbackState == Player.STATE_READY) {
      Log.d(LOG_TAG, "ready to play --> " + playWhenReady);
      // Muting only stops the volume from being raised here; it does not lower a volume that is
      // already on.
      if (playWhenReady && !muted) {
        if (Ramp.algorithm == null) {
          // switching on abruptly
          performVolumeChange(ON_VOLUME);
          stepping = null;
        } else {
          // volumeOn interrupts any running fade-out before fading in, so a pending pause or stop
          // is cancelled.
          volumeOn();
        }
      }
    }
  }

  /**
   * Stops the player, ramping the volume down first if a ramp algorithm is set
   */
  public void stop() {
    Log.i(LOG_TAG, "stop");
    if (Ramp.algorithm == null) {
      // stopping abruptly
      performStop();
    } else {
      volumeOffAndPerform(new Runnable() {
        @Override
        public void run() {
          performStop();
        }
      });
    }
  }

  /**
   * Seeks to an absolute stream time, relative to the start of the HLS playlist
   */
  public void seekTo(long streamTargetMs) {
    // Set to false even when the seek is dropped because no HLS start time is known.
    isLive = false;
    Long playlistStartMs = getPlaylistStartMs();
    if (playlistStartMs == null) {
      return;
    }
    // Converts the absolute stream time into a position inside the playlist window; for example, a
    // start of 10,000,000 ms and a target of 10,030,000 ms give a seek to 30,000 ms.
    final Long seekPosition = streamTargetMs - playlistStartMs;
    Log.i(LOG_TAG, "seek to " + seekPosition);
    handler.post(new Runnable() {
      @Override
      public void run() {
        player.seekTo(seekPosition);
      }
    });
  }

  /**
   * Returns null unless the current manifest is an HlsManifest with a media playlist.
   */
  private Long getPlaylistStartMs() {
    Object obj = player.getCurrentManifest();
    Long playlistStartMs = null;
    if (obj != null) {
      if (obj instanceof HlsManifest) {
        HlsManifest hlsManifest = (HlsManifest) obj;
        if (hlsManifest.mediaPlaylist != null) {
          // startTimeUs is in microseconds, so 5,000,000 µs becomes 5,000 ms.
          playlistStartMs = hlsManifest.mediaPlaylist.startTimeUs / 1000L;
        }
      }
    }
    return playlistStartMs;
  }

  /**
   * Pauses the player, ramping the volume down first if a ramp algorithm is set
   */
  public void pause() {
    Log.i(LOG_TAG, "pausing at " + player.getCurrentPosition());
    if (Ramp.algorithm == null) {
      // switching abruptly
      performPause();
    } else {
      volumeOffAndPerform(new Runnable() {
        @Override
        public void run() {
          performPause();
        }
      });
    }
  }

  /**
   * Resumes playback
   */
  public void resume() {
    Log.i(LOG_TAG, "resuming at " + player.getCurrentPosition());
    performPlay();
  }

  /**
   * Accumulates relative steps and performs them after a short delay
   * @param relativeMillis Stepping relative time in milliseconds
   */
  public void step(final int relativeMillis) {
    Log.i(LOG_TAG, "step " + relativeMillis);
    // For example, at position 60,000 a step of -10,000 gives 50,000, and another -10,000 within
    // the delay gives 40,000.
    if (stepping == null) {
      stepping = player.getCurrentPosition() + relativeMillis;
    } else if (stepping == C.TIME_UNSET) {
      // A pending step into live counts from the end of the stream.
      stepping = player.getDuration() + relativeMillis;
    } else {
      stepping += relativeMillis;
    }
    // Only forward steps are compared with the end; for example, with a duration of 120,000, a
    // target of 125,000 becomes C.TIME_UNSET.
    if (relativeMillis > 0) {
      Long max = player.getDuration();
      Log.d(LOG_TAG, "maximum position = " + max);
      if (stepping >= max) {
        // beyond the end: step into live
        stepping = C.TIME_UNSET;
      }
    }
    // Cancelling the pending thread restarts the 200 ms window, so rapid calls collapse into one
    // seek to the summed target.
    if (doSteppingThread != null) {
      doSteppingThread.cancel();
      doSteppingThread.interrupt();
      doSteppingThread = null;
    }
    // accumulate increments here
    doSteppingThread = doStepsLater(stepping, 200);
  }

  /**
   * Do steps accumulated
   * @param stepTo Time to step
   * @param accumulationDuration Time span for accumulating increments
   */
  private SleepThread doStepsLater(final long stepTo, int accumulationDuration) {
    // The target is captured as a final value, so the thread applies the total that was current
    // when it was created.
    SleepThread thread = new SleepThread(accumulationDuration) {
      @Override
      public void doAfterSleep() {
        if (Ramp.algorithm == null) {
          // switching abruptly
          performStepping(stepTo);
        } else {
          volumeOffAndPerform(new Runnable() {
            @Override
            public void run() {
              performStepping(stepTo);
            }
          });
        }
      }
    };
    thread.start();
    return thread;
  }

  /*
    Perform the really desired effect
   */

  private void performPlay() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        player.setPlayWhenReady(true);
      }
    });
  }

  private void performStop() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "stop player");
        player.stop();
      }
    });
  }

  private void performStepping(final long steppingTo) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // seekToDefaultPosition moves a live window to its live edge, which is why C.TIME_UNSET
        // marks a step into live.
        if (steppingTo == C.TIME_UNSET) {
          Log.i(LOG_TAG, "stepping into live");
          player.seekToDefaultPosition();
          isLive = true;
        } else {
          Log.i(LOG_TAG, "stepping to " + steppingTo);
          player.seekTo(steppingTo);
          isLive = false;
        }
        // Clearing the target makes the next step count from the player's current position again.
        stepping = null;
      }
    });
  }

  private void performPause() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "pause player");
        player.setPlayWhenReady(false);
      }
    });
  }

  private void performVolumeChange(final float volume) {
    Log.v(LOG_TAG, String.format("volume=%.4f", volume));
    handler.post(new Runnable() {
      @Override
      public void run() {
        ac.setVolume(volume);
      }
    });
  }

  /*
    Rampings here
   */

  private void volumeOn() {
    cancelVolumeOff();
    // Only one fade-in runs at a time; a call made while one is alive leaves it running.
    if (switchingOn == null || !switchingOn.isAlive()) {
      // The ramp starts from the current volume, so a fade-out that was cut short continues upward
      // from where it stopped.
      switchingOn = new Ramp.On(ac.getVolume(), new Ramp.RampListener() {
        @Override public void changeVolume(float volume) {
          performVolumeChange(volume);
        }
        @Override
        public void rampCompleted(Class<? extends Ramp> ramp, boolean aborted) {
          Log.d(LOG_TAG, ramp.getSimpleName() + (aborted ? " aborted" : " completed"));
        }
      });
      switchingOn.start();
    }
  }

  private void cancelVolumeOn() {
    if (switchingOn != null && switchingOn.isAlive()) {
      Log.i(LOG_TAG, "abort switching On");
      switchingOn.interrupt();
    }
  }

  private void volumeOffAndPerform(final Runnable performer) {
    cancelVolumeOn();
    // While a fade-out is alive, the new performer is dropped, and only the performer of the
    // running fade-out runs when it completes.
    if (switchingOff == null || !switchingOff.isAlive()) {
      switchingOff = new Ramp.Off(ac.getVolume(), new Ramp.RampListener() {
        @Override
        public void changeVolume(float volume) {
          performVolumeChange(volume);
        }
        @Override
        public void rampCompleted(Class<? extends Ramp> ramp, boolean aborted) {
          Log.d(LOG_TAG, ramp.getSimpleName() + (aborted ? " aborted" : " completed"));
          // A fade-out interrupted by volumeOn reports aborted, so its action is skipped.
          if (!aborted) {
            performer.run();
          }
        }
      });
      switchingOff.start();
    }
  }

  private void cancelVolumeOff() {
    if (switchingOff != null && switchingOff.isAlive()) {
      Log.i(LOG_TAG, "abort switching Off");
      switchingOff.interrupt();
    }
  }

  public boolean isLive() {
    return isLive;
  }

  public boolean isMuted() {
    return muted;
  }

  public void setMuted(boolean muted) {
    // Only affects later ready events; the current volume is left unchanged.
    this.muted = muted;
  }
}
