/*
 * Plays the radio screen under Robolectric while a Cast session is open on the shared CastContext,
 * and checks where the stream goes. The mini player is the PlayerView child of the ProgramDial
 * whose station is the selected one. The content description of its play/pause icon stands for the
 * visible play state. The steps must run in order: launch, wait for a media controller, start a
 * session, play, switch station, end the session, then play again. The local PlayerDevice has to
 * stay INITIAL while the receiver holds the stream, and it reaches PLAYING only after the session
 * ends.
 */
package de.hr.hrradio.commons.audiostreaming.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.programdial.view.PlayerView;
import de.hr.hrradio.programdial.view.ProgramDial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Casting from the mini player: with a Cast session, play and station switch load the stream on the receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastPlaybackTest {

    /**
     * Read when JUnit builds the test instance, so this is the index before the test ran. finish
     * puts it back because RadioStationManager is one instance shared by every test.
     */
    private final int startStation = RadioStationManager.getInstance().getSelectedStationIndex();
    private ActivityController<RootActivity> controller;

    @After
    public void finish() {
        // The controller stays null when the test fails before launching, so there is no playback
        // to stop.
        if (controller != null) {
            Host.finishPlaying(controller);
        }
        RadioStationManager.getInstance().setSelectedStationIndex(startStation);
    }

    private PlayerDevice.State state() {
        return Host.playerState(controller.get());
    }

    private ProgramDial dial() {
        return Host.find(controller.get().getWindow().getDecorView(), ProgramDial.class);
    }

    /**
     * The dial can hold several PlayerViews, so this matches by identity with the selected
     * station. After a switch it therefore returns the new station's view. It returns null when
     * none matches, and playButton would then throw.
     */
    private PlayerView miniPlayer() {
        for (int i = 0; i < dial().getChildCount(); i++) {
            if (dial().getChildAt(i) instanceof PlayerView && ((PlayerView) dial().getChildAt(i)).getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                return (PlayerView) dial().getChildAt(i);
            }
        }
        return null;
    }

    private String playButton() {
        // String.valueOf turns a missing description into the text "null", so the runUntil checks
        // stay false instead of throwing.
        return String.valueOf(miniPlayer().findViewById(R.id.playPauseIcon).getContentDescription());
    }

    /**
     * The content id the receiver should load is the configured stream URL for the station's id.
     */
    private String stream(Station station) {
        return ServiceUrlLoader.URL_CONFIG.getStreams().getForStation(station.getId());
    }

    @Test
    public void withASessionPlayAndSwitchGoToTheReceiverAndEndingItHandsPlaybackBack() {
        controller = Host.launchToRadio();
        // Plays only once the activity has a media controller; the second argument to runUntil is
        // the time limit in milliseconds.
        assertTrue(Host.runUntil(() -> MediaControllerCompat.getMediaController(controller.get()) != null, 20_000));
        SessionManager sessions = CastContext.getSharedInstance(controller.get()).getSessionManager();
        // The receiver's RemoteMediaClient is kept so the test can read what media it was given.
        RemoteMediaClient receiver = sessions.startSession("Wohnzimmer").getRemoteMediaClient();
        RadioStationManager stations = RadioStationManager.getInstance();

        miniPlayer().findViewById(R.id.playPauseIcon).performClick();
        // Read straight after the click, with no waiting, so the load has to reach the receiver
        // inside performClick.
        assertEquals(stream(stations.getSelectedStation()), receiver.getMediaInfo().getContentId());
        assertTrue(Host.runUntil(() -> playButton().endsWith("Livestream stoppen"), 5_000));

        // Moves to the next station and wraps around; with six stations, index 5 goes to (5 + 1) %
        // 6 = 0.
        dial().selectStation((stations.getSelectedStationIndex() + 1) % stations.getStations().size());
        Station switched = stations.getSelectedStation();
        assertEquals(stream(switched), receiver.getMediaInfo().getContentId());
        // The expected label contains the new station's title, so the old station's "stoppen"
        // label cannot satisfy the wait.
        assertTrue(Host.runUntil(() -> playButton().equals(switched.getTitle() + " Livestream stoppen"), 5_000));
        // Lets pending work run before checking that the switch did not start the local player.
        Host.run(500);
        assertEquals(PlayerDevice.State.INITIAL, state());

        sessions.endSession();
        // Ending the session has to flip the button back to "starten" before the local play click.
        assertTrue(Host.runUntil(() -> playButton().endsWith("Livestream starten"), 5_000));
        miniPlayer().findViewById(R.id.playPauseIcon).performClick();
        assertTrue(Host.runUntil(() -> state() == PlayerDevice.State.PLAYING && playButton().endsWith("Livestream stoppen"), 20_000));
        // Once the session is over, the receiver's last media info still holds the switched stream
        // and is not replaced.
        assertEquals(stream(switched), receiver.getMediaInfo().getContentId());
    }
}
