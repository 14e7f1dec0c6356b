/*
 * Exercises live radio through the mini player that the ProgramDial hosts, after launching to the
 * radio screen and waiting until a media controller is attached to the activity. Helpers find the
 * mini player and the focused sibling among the dial's PlayerView children by their MiniPlayerView
 * state. Other helpers read the play button's content description, the player state via
 * Host.playerState, and the active notification with id 412. The selected station lives in the
 * RadioStationManager singleton, which the dial test changes, so its index is recorded per
 * instance and restored in finish.
 */
package de.hr.hrradio.programdial.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.hr.hrradio.Host;
import de.hr.hrradio.HostDevice;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/** Live radio from the mini player: play and stop, the notification, station switch, audio focus, background restriction. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRadioTest {

    /**
     * JUnit builds a fresh instance for every test, so this holds the index as it was before each
     * test.
     */
    private final int startStation = RadioStationManager.getInstance().getSelectedStationIndex();
    private ActivityController<RootActivity> controller;

    @After
    public void finish() {
        // Host.finishPlaying is only called when a test got as far as launching.
        if (controller != null) {
            Host.finishPlaying(controller);
        }
        RadioStationManager.getInstance().setSelectedStationIndex(startStation);
    }

    private RootActivity activity() {
        return controller.get();
    }

    private void launch() {
        controller = Host.launchToRadio();
        // Tests that read the session or its playback state depend on this wait; it fails after 20
        // seconds.
        assertTrue(Host.runUntil(() -> MediaControllerCompat.getMediaController(activity()) != null, 20_000));
    }

    private ProgramDial dial() {
        return Host.find(activity().getWindow().getDecorView(), ProgramDial.class);
    }

    /**
     * Returns the dial child in MINI state, or null, in which case the callers' findViewById
     * throws.
     */
    private PlayerView miniPlayer() {
        ProgramDial dial = dial();
        for (int i = 0; i < dial.getChildCount(); i++) {
            if (dial.getChildAt(i) instanceof PlayerView && ((PlayerView) dial.getChildAt(i)).getState() == MiniPlayerView.State.MINI) {
                return (PlayerView) dial.getChildAt(i);
            }
        }
        return null;
    }

    /** The station the turned dial focuses, other than the given one, or null. */
    private Station focused(Station other) {
        // Only a sibling in SELECTED_SIBLING state with a different station counts, so the dial
        // test can tell when a turn has brought up a new one.
        ProgramDial dial = dial();
        for (int i = 0; i < dial.getChildCount(); i++) {
            if (dial.getChildAt(i) instanceof PlayerView && ((PlayerView) dial.getChildAt(i)).getState() == MiniPlayerView.State.SELECTED_SIBLING
                    && ((PlayerView) dial.getChildAt(i)).getStation() != other) {
                return ((PlayerView) dial.getChildAt(i)).getStation();
            }
        }
        return null;
    }

    private PlayerDevice.State state() {
        return Host.playerState(activity());
    }

    private String playButton() {
        // String.valueOf turns a missing description into "null", which then fails the label
        // comparisons instead of throwing.
        return String.valueOf(miniPlayer().findViewById(R.id.playPauseIcon).getContentDescription());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans all active notifications and returns the first with id 412, or null when none is
        // showing.
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == 412) {
                return shown.getNotification();
            }
        }
        return null;
    }

    private void play() {
        miniPlayer().findViewById(R.id.playPauseIcon).performClick();
        // Waits up to 20 seconds for PLAYING; a tap that only reaches BUFFERING fails here.
        assertTrue(Host.runUntil(() -> state() == PlayerDevice.State.PLAYING, 20_000));
    }

    @Test
    public void playShowsTheSpinnerThenStopWithTheNotificationAndSessionAndItsStopEndsIt() throws Exception {
        launch();
        Station station = RadioStationManager.getInstance().getSelectedStation();
        // The description names the station and the action, so it flips between starten and
        // stoppen.
        assertEquals(station.getTitle() + " Livestream starten", playButton());
        // A dial inflated from a layout follows the app's player as the activity's own does.
        ProgramDial inflated = new ProgramDial(activity(), Robolectric.buildAttributeSet().build());

        // One-element array so the listener can set the flag; the |= keeps it true once any
        // BUFFERING callback saw the spinner, even after later states.
        boolean[] spinnerWhileBuffering = new boolean[1];
        ((MyApplication) activity().getApplication()).getAudioPlaybackController().addListener(new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State state, long offset, boolean live) {
                // Called after the mini player's own listener has handled the state.
                spinnerWhileBuffering[0] |= state == PlayerDevice.State.BUFFERING
                        && miniPlayer().findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
            }

            @Override
            public void onTracksChanged(StationGroupedTracks tracks) {
            }

            @Override
            public void backToLive() {
            }
        });
        miniPlayer().findViewById(R.id.playPauseIcon).performClick();
        // All three must hold together: the stop label, PLAYING, and the spinner hidden again
        // after buffering.
        assertTrue(Host.runUntil(() -> playButton().equals(station.getTitle() + " Livestream stoppen") && state() == PlayerDevice.State.PLAYING
                && miniPlayer().findViewById(R.id.progressBar).getVisibility() == View.GONE, 20_000));
        assertTrue(spinnerWhileBuffering[0]);
        assertEquals("Position im Stream: LIVE", Host.find(dial(), PlayerStateTextView.class).getText().toString());
        // The separately inflated dial shows the same LIVE text as the activity's dial; its
        // resources are released right afterwards via releaseRessources.
        assertEquals("Position im Stream: LIVE", Host.find(inflated, PlayerStateTextView.class).getText().toString());
        inflated.releaseRessources();

        Notification notification = notification();
        assertNotNull(notification);
        // Channel, sub text and first action describe a live stream that can be stopped.
        assertEquals("radio", notification.getChannelId());
        assertEquals("LIVE", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("Stop", notification.actions[0].title);
        MediaControllerCompat session = MediaControllerCompat.getMediaController(activity());
        // The session's playback state carries the playing station's id in its extras under
        // stationId.
        assertEquals(station.getId(), session.getPlaybackState().getExtras().getSerializable("stationId"));
        // The metadata title may arrive after playback starts, so this waits until it matches the
        // notification title.
        assertTrue(Host.runUntil(() -> session.getMetadata() != null && session.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)
                .equals(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()), 10_000));

        // Sending the Stop action's PendingIntent stops playback; the rebuilt notification then
        // offers Play as its first action.
        notification.actions[0].actionIntent.send();
        assertTrue(Host.runUntil(() -> playButton().equals(station.getTitle() + " Livestream starten"), 10_000));
        assertEquals("Play", notification().actions[0].title);
    }

    @Test
    public void turningTheDialWhilePlayingSwitchesTheStationAndPlaysItsStream() {
        launch();
        play();
        Station before = RadioStationManager.getInstance().getSelectedStation();
        ProgramDial dial = dial();
        // One down time serves the whole gesture; each move advances its event time by 10 ms.
        long time = SystemClock.uptimeMillis();
        float x = dial.getWidth() / 2f;
        // The touch lands 20 px above the dial's bottom edge, at its horizontal center.
        float y = dial.getHeight() - 20;
        dial.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each step moves 5 px further right, so step n is at x + 5n, at most x + 995 at step 199;
        // the loop ends as soon as another station is focused.
        for (int step = 1; step < 200 && focused(before) == null; step++) {
            dial.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x + 5 * step, y, 0));
            // Host.run(10) lets the dial process each move before the next check.
            Host.run(10);
        }
        // The up event is placed at x + 5, with a time 10 ms after the last move.
        dial.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x + 5, y, 0));

        // The selection changes after the gesture ends, within 5 seconds.
        assertTrue(Host.runUntil(() -> RadioStationManager.getInstance().getSelectedStation() != before, 5_000));
        Station after = RadioStationManager.getInstance().getSelectedStation();
        // The tab bar's selected text color follows the new station's link color.
        assertEquals(activity().getResources().getColor(after.getLinkColor()), activity().getTabLayout().getTabTextColors()
                .getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // Playback resumes for the new station: the state is PLAYING and the session's stationId
        // is that station's id.
        assertTrue(Host.runUntil(() -> state() == PlayerDevice.State.PLAYING
                && after.getId() == MediaControllerCompat.getMediaController(activity()).getPlaybackState().getExtras().getSerializable("stationId"), 20_000));
        assertEquals(after.getTitle() + " LIVE", notification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
    }

    @Test
    public void aTransientFocusLossMutesUntilFocusReturnsAndAPermanentLossEndsPlayback() {
        HostDevice.AudioOutput[] output = new HostDevice.AudioOutput[1];
        // Every AudioTrack that writes data has its shadow stored as HostDevice.AudioOutput, so
        // the test can read the volume the player set.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> output[0] = Shadow.extract(track));
        launch();
        play();
        // The focus listener is taken from the last audio focus request the player made, so the
        // test can deliver focus changes directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity().getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        assertTrue(Host.runUntil(() -> output[0] != null && output[0].volume() == 1f, 5_000));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss only mutes: the volume drops to 0 while the state stays PLAYING.
        assertTrue(Host.runUntil(() -> output[0].volume() == 0f, 5_000));
        assertEquals(PlayerDevice.State.PLAYING, state());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus brings the volume back to 1.
        assertTrue(Host.runUntil(() -> output[0].volume() == 1f, 5_000));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss ends playback and resets the button to its start label.
        assertTrue(Host.runUntil(() -> state() == PlayerDevice.State.ENDING && playButton().endsWith("Livestream starten"), 10_000));
    }

    @Test
    public void whenTheAppIsBackgroundRestrictedTheDialogShowsFirstAndBothButtonsWork() {
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The restriction is set before launch, so the very first play tap already meets it.
        shadowOf(activityManager).setBackgroundRestricted(true);
        launch();

        miniPlayer().findViewById(R.id.playPauseIcon).performClick();
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Keine Hintergrund-Berechtigung"));
        // The dialog comes before playback: the player is still INITIAL.
        assertEquals(PlayerDevice.State.INITIAL, state());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click 100 ms to start the settings activity.
        Host.run(100);
        Intent settings = shadowOf(activity()).getNextStartedActivity();
        // The positive button opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        miniPlayer().findViewById(R.id.playPauseIcon).performClick();
        AlertDialog again = (AlertDialog) Host.shownDialog();
        // Each tap builds a new dialog instance.
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button lets playback start despite the restriction.
        assertTrue(Host.runUntil(() -> state() == PlayerDevice.State.PLAYING, 20_000));
    }
}
