package de.hr.hrradio.commons.audiostreaming.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.modules.mediaplayer.MediaPlayer;
import de.hr.hrradio.commons.playlist.util.TimeShiftedTrackNotifier;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Klasse zur Steuerung der Wiedergabe
 * Kapselt die Steuerung der Wiedergabe aus dem Service heraus
 */
public class PlayerDevice implements MediaPlayer.Listener {

    private final String LOG_TAG = PlayerDevice.class.getSimpleName();
    private final AudioFocusRequestCompat audioFocusRequest;

    private Context context;
    private MediaPlayer.Listener listener;
    private MediaPlayer mediaPlayer;

    private Station currentStation;
    /**
     * Set only when a transient focus loss mutes active playback. end(), reset() and
     * requestAudioFocus() clear it.
     */
    private boolean unmutePlaybackOnAudioFocusGain = false;
    private Timer endPlayerTimer;

    public enum State {
        INITIAL("neu"), BUFFERING("puffert"), PLAYING("spielt"),
        PAUSING("pausiert"), ENDING("endet");

        String name;

        State(String name) {
            this.name = name;
        }

        public String toString() { return name; }
    }

    public PlayerDevice(Context context, MediaPlayer.Listener listener) {
        this.context = context;
        this.listener = listener;
        audioFocusRequest = createAudioFocusRequestObj();
    }

    private AudioFocusRequestCompat createAudioFocusRequestObj() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build();
        // Ducking is left to the system, so onAudioFocusChange has no branch for a can-duck loss.
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // Looper thread.
        return new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setWillPauseWhenDucked(false)
                .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        PlayerDevice.this.onAudioFocusChange(focusChange);
                    }
                }, new Handler()).build();
    }

    private void onAudioFocusChange(int focusChange) {
        // Regaining focus unmutes only a player muted by a transient loss, and stops the pending
        // 30 s shutdown.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN && mediaPlayer != null && unmutePlaybackOnAudioFocusGain) {
            cancelEndPlayerTimer();
            mediaPlayer.unmute();
        }

        // Permanent loss always calls end(). A transient loss mutes only while playing or
        // buffering, and calls end() otherwise.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && mediaPlayer != null && (mediaPlayer.getState() == State.PLAYING || mediaPlayer.getState() == State.BUFFERING)) {
                // wenn der Audiofokus vorübergehend verloren ist, und bis dahin Playback gelaufen ist
                // dann wird das Playback stummgeschaltet, es wird erwartet dass der Audiofokus zurückerlangt wird
                unmutePlaybackOnAudioFocusGain = true;
                // 30*1000 = 30000 ms before end() runs, unless focus returns first.
                mediaPlayer.mute();
                // timer für Dekonstruktion des PlaybackDevice aufziehen
                queueEndPlayerTimer(30*1000); // nach 30 Sek Herunterfahren vormerken (falls der Fokus nicht zurückkommt)
            } else {
                // bei AudioFocusLoss beenden
                end();
            }
        }
    }

    private void cancelEndPlayerTimer() {
        try {
            if (endPlayerTimer != null) {
                endPlayerTimer.cancel();
            }
        } catch (Exception e) {
            Log.e(TimeShiftedTrackNotifier.class.getName(), "endPlayerTimer can't be canceled", e);
        }
    }

    private void queueEndPlayerTimer(int delay) {
        cancelEndPlayerTimer();
        // A cancelled Timer cannot be scheduled again, so every queue call creates a fresh one.
        endPlayerTimer = new Timer();
        try {
            endPlayerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not on the thread that queued it.
                    PlayerDevice.this.end();
                }
            }, delay);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error on endPlayerTimer schedule", e);
        }
    }

    /**
     * Used only by jump(). It is swapped out for this device once the jump has been issued.
     */
    private MediaPlayer.Listener tempListener = null;


    /**
     * Wird vom MediaPlayer aufgerufen, wenn sich der Abspielzustand geändert hat.
     * Weiterleitung an Listener, der den Zustand nach außen kommuniziert.
     * @param state Abspielzustand
     */
    @Override
    public void stateChange(State state, MediaPlayer mp) {
        if (listener != null) {
            listener.stateChange(state, mp);
        }
    }

    /**
     * Wird vom MediaPlayer aufgerufen, wenn das aktuelle Live-Datum der Sendung geändert hat.
     * Weiterleitung an Listener, der den Zustand nach außen kommuniziert.
     * @param liveDateTime current Live-DateTime of Playback
     */
    @Override
    public void currentDateTimeChange(Date liveDateTime, MediaPlayer mp) {
        if (listener != null) {
            listener.currentDateTimeChange(liveDateTime, mp);
        }

        // Distance of the stream from real time, e.g. a live date 90 s behind now gives 90000 ms.
        // liveDateTime must be non-null.
        long timeShiftInMillis = System.currentTimeMillis() - liveDateTime.getTime();

        Log.d(LOG_TAG, "Stream-Versatz " + timeShiftInMillis + " ms auf " + (currentStation != null ? currentStation.getId() : ""));
    }

    /**
     * Stream von einer Radiostation abspielen
     * @param station Sender
     */
    public void play(Station station) {
        play(station, false);
    }

    /**
     * Stream von einer Radiostation an den Live-Punkt abspielen
     * @param station Sender
     */
    public void playLive(Station station) {
        play(station, true);
    }

    /**
     * Spielt den Sender ab.
     *
     * Falls die Station die aktuelle war, wird die Wiedergabe an der stehengebliebenen
     * Stelle fortgesetzt (zeitversetzt). Bei einem anderen Sender oder wenn es keinen
     * aktuellen Sender gibt, wird der im Parameter übergeben Sender live abgespielt.
     *
     * @param station Station
     * @param forceLive wenn true, wird die Wiedergabe immer live gestartet (unabhaengig, ob
     *                  die Wiedergabe pausiert ist)
     */
    private void play(Station station, boolean forceLive) {
        // Resuming needs the same station, no forced live start and a paused time-shifted player.
        // Every other case builds a fresh live player.
        boolean currentStationWasAlreadySelected = (currentStation != null && station.getId() == currentStation.getId());
        // If focus is refused nothing starts, yet currentStation is still updated below.
        if (requestAudioFocus()) {
            if (mediaPlayer != null) {
                if (currentStationWasAlreadySelected && !forceLive && isPaused()) {
                    Log.i(LOG_TAG, "zeitversetzt fortsetzen");
                    mediaPlayer.resume();
                    return;

                } else {
                    // A player that cannot be resumed is ended before the new one is created.
                    mediaPlayer.end();
                    mediaPlayer = null;
                }
            }

            Log.i(LOG_TAG, "live starten");
            mediaPlayer = new MediaPlayer(context, this);
            String urlAsStr = ServiceUrlLoader.URL_CONFIG.getStreams().getForStation(station.getId());
            mediaPlayer.prepare(urlAsStr, true, null);
        }
        currentStation = station;
    }

    /**
     * A live player in PAUSING state does not count as paused, so play() restarts it live.
     */
    private boolean isPaused() {
        return mediaPlayer != null
                && mediaPlayer.getState() != null
                && !mediaPlayer.isLive()
                && mediaPlayer.getState() == State.PAUSING;
    }

    /**
     * Beendet den laufenden Live-Stream bzw. pausiert eine zeitversetzte Wiedergabe
     */
    public void end() {
        // A live stream is torn down, so getState() falls back to INITIAL. A time-shifted one is
        // only paused so that play() can resume it.
        unmutePlaybackOnAudioFocusGain = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isLive()) {
                Log.i(LOG_TAG, "live stoppen");
                mediaPlayer.end();
                mediaPlayer = null;
            }
            else {
                Log.i(LOG_TAG, "zeitversetzt pausieren");
                mediaPlayer.pause();
            }
        }

    }

    /**
     * Beendet den laufenden Stream.
     *
     * Anders als end() wird immer komplett gereinigt, eine Wiederaufnahme einer zeitversetzten
     * Sendung wird unterbunden.
     */
    public void reset() {
        // Unlike end(), this also cancels the shutdown timer and forgets the station, so the next
        // play() always starts live.
        cancelEndPlayerTimer();
        unmutePlaybackOnAudioFocusGain = false;
        currentStation = null;

        if (mediaPlayer != null) {
            mediaPlayer.end();
            mediaPlayer = null;
        }
    }

    /**
     * Springt zu einer Zeile im Playlist-Verlauf
     *
     * Die Liveness spielt für diese Operation keine Rolle.
     *
     * @param station Station
     * @param programStartMs Position zu der gesprungen wird
     */
    public void jump(Station station, final Long programStartMs) {
        if (!requestAudioFocus()) { return; }

        if (mediaPlayer != null) {
            mediaPlayer.end();
            mediaPlayer = null;
        }

        Log.i(LOG_TAG, "zeitversetzt starten");
        // Created without a listener. tempListener forwards state changes but holds the jump until
        // the first currentDateTimeChange. That first date is not passed on to listener.
        mediaPlayer = new MediaPlayer(context, null);
        tempListener = new MediaPlayer.Listener() {
            @Override
            public void stateChange(State state, MediaPlayer mp) {
                PlayerDevice.this.stateChange(state, mp);
            }
            @Override
            public void currentDateTimeChange(Date currentDateTime, MediaPlayer mp) {
                mp.removeListener(tempListener);
                mp.addListener(PlayerDevice.this);
                mp.jump(programStartMs);
            }
        };
        mediaPlayer.addListener(tempListener);
        String urlAsStr = ServiceUrlLoader.URL_CONFIG.getStreams().getForStation(station.getId());
        mediaPlayer.prepare(urlAsStr, false, null);

        currentStation = station;
    }

    /**
     * Cancels the shutdown timer, clears the unmute flag and unmutes the player before asking.
     * This happens even when the request is then refused.
     */
    private boolean requestAudioFocus() {
        cancelEndPlayerTimer();
        unmutePlaybackOnAudioFocusGain = false;
        if (mediaPlayer != null) { mediaPlayer.unmute(); }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int requestAudioFocusResult = AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest);
        return (requestAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Spielt das Stück um die Zeit im Parameter zurück ab.
     *
     * Die Liveness spielt für diese Operation keine Rolle.
     *
     * @param seconds Anzahl Sekunden um den die Wiedergabe gespult werden soll
     */
    public void stepBackward(int seconds) {
        Log.i(LOG_TAG, "step backward");
        // Seconds become negative milliseconds, e.g. 15 gives -15000. Works live as well as
        // time-shifted; without a player there is nothing to step.
        if (mediaPlayer != null) {
            mediaPlayer.step(-(seconds * 1000));
        }
    }

    /**
     * Spielt das Stück um die Zeit im Parameter vorwärts ab.
     *
     * Nur für zeitversetzte Sendungen verfügbar.
     *
     * @param seconds Anzahl Sekunden um den die Wiedergabe gespult werden soll
     */
    public void stepForward(int seconds) {
        Log.i(LOG_TAG, "step forward");
        // Forward stepping is refused while live, including when no player exists.
        if (isLive()) {
            Log.w(LOG_TAG, "Vorwärts geht nicht.");
            return;
        }
        mediaPlayer.step(seconds * 1000);
    }

    /**
     * Abspielzustand des Players
     * @return Zustand
     */
    public State getState() {
        return (mediaPlayer != null) ? mediaPlayer.getState() : State.INITIAL;
    }

    /**
     * Ermittelt, ob es sich um Live-Wiedergabe handelt.
     * @return true für Live-Wiedergabe, false für zeitversetzte Wiedergabe
     */
    public Boolean isLive() {
        // With no player this reports live, matching the live default in PlaybackStateUtil.
        return mediaPlayer == null || mediaPlayer.isLive();
    }

    /**
     * Ermittelt den Zeitversatz zur Live-Wiedergabe.
     * @return Zeitversatz in Millisekunden
     */
    public long getTimeOffsetToLive() {
        return (mediaPlayer != null) ? mediaPlayer.getTimeOffsetToLive() : 0;
    }

    /**
     * Entreferenzieren aller restlichen Referenzen und Resourcen freigeben
     */
    public void releaseResources() {
        // end() only pauses a time-shifted player. Clearing listener stops any further forwarding
        // of state changes.
        end();
        listener = null;
    }
}
