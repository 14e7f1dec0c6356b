/*
 * Each test launches the app with one station selected and waits until its media controller and
 * active track exist. It then taps that station's PlayerView on the program dial and checks the
 * big player that opens. Most tests read state through the app's AudioPlaybackController and the
 * playback-state extras of the activity's media controller. finish ends playback and restores the
 * station selection, so tests do not affect one another.
 */
package de.hr.hrradio.bigplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.material.slider.Slider;

import de.hr.hrradio.Host;
import de.hr.hrradio.HostDevice;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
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

/** The big player: opened from the mini player (a dialog on phones, a fragment on large screens), its track, controls, volume, share and cast button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigPlayerTest {

    /**
     * Used only as an index for setSelectedStationIndex; the track lookups and the dial search use
     * Station.StationID.HR3 instead.
     */
    private static final int HR3 = 2;
    /**
     * JUnit creates a new instance for each test, so this records the selection as it was before
     * the test changed it.
     */
    private final int startStation = RadioStationManager.getInstance().getSelectedStationIndex();
    private ActivityController<RootActivity> controller;

    @After
    public void finish() {
        if (controller != null) {
            Host.finishPlaying(controller);
        }
        RadioStationManager.getInstance().setSelectedStationIndex(startStation);
    }

    private RootActivity activity() {
        return controller.get();
    }

    /**
     * Can return null until the station's track data has arrived, which is why launch waits for
     * it.
     */
    private TimeGroupedTracks tracks() {
        return ((MyApplication) activity().getApplication()).getAudioPlaybackController().getAudioServiceUiConnector()
                .getCurrentTrackData(Station.StationID.HR3);
    }

    /** The app started with hr3 selected, until the station's track data has arrived. */
    private void launch() {
        RadioStationManager.getInstance().setSelectedStationIndex(HR3);
        controller = Host.launchToRadio();
        // The && chain stops at the first false test, so getActiveTrack is only called once
        // tracks() is not null.
        assertTrue(Host.runUntil(() -> MediaControllerCompat.getMediaController(activity()) != null
                && tracks() != null && tracks().getActiveTrack() != null, 20_000));
    }

    /** Taps the mini player; the big player dialog it opens. */
    private View open() {
        ProgramDial dial = Host.find(activity().getWindow().getDecorView(), ProgramDial.class);
        for (int i = 0; i < dial.getChildCount(); i++) {
            // Clicks the PlayerView whose station id is HR3, which opens the big player. After 500
            // ms the dialog must be showing.
            if (dial.getChildAt(i) instanceof PlayerView && ((PlayerView) dial.getChildAt(i)).getStation().getId() == Station.StationID.HR3) {
                dial.getChildAt(i).performClick();
            }
        }
        Host.run(500);
        assertTrue(Host.shownDialog() instanceof BigPlayerDialog);
        return Host.shownDialog().getWindow().getDecorView();
    }

    private String text(View player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private PlayerDevice.State state() {
        return Host.playerState(activity());
    }

    /**
     * The playback state's extras carry "timeOffsetToLive" in milliseconds and "isLive", which the
     * controls test checks.
     */
    private Bundle extras() {
        return MediaControllerCompat.getMediaController(activity()).getPlaybackState().getExtras();
    }

    @Test
    public void theMiniPlayerOpensTheDialogWithTheActiveTrackItsImageAndTheCastButtonAndCloseDismissesIt() {
        launch();
        View player = open();
        Track active = tracks().getActiveTrack();
        assertEquals(active.getTitle(), text(player, R.id.titleTextView));
        assertEquals(active.getArtistDisplayString(), text(player, R.id.artistTextView));
        String copyright = active.getArtistImage() == null ? "" : "© " + active.getArtistImage().getCopyright();
        assertEquals(copyright, text(player, R.id.trackImageCopyright));
        // The track image loads asynchronously, so the test polls for it.
        assertTrue(Host.runUntil(() -> ((ImageView) player.findViewById(R.id.trackImage)).getDrawable() != null, 10_000));
        assertTrue(((MediaRouteButton) player.findViewById(R.id.mediaRouteButton)).getRouteSelector().getControlCategories()
                .contains("com.google.android.gms.cast.CATEGORY_CAST/CC1AD845"));

        player.findViewById(R.id.closeButton).performClick();
        Host.run(500);
        // Passes whether the dialog has been cleared or is still held but no longer showing.
        assertFalse(Host.shownDialog() != null && Host.shownDialog().isShowing());
    }

    @Test
    public void theControlsPlayStepPauseResumeAndGoBackToLiveWithTheirStatusText() {
        launch();
        View player = open();
        View play = player.findViewById(R.id.playButton);
        // A one-element array, because the anonymous listener can only change a final local
        // through an element.
        boolean[] spinnerWhileBuffering = new boolean[1];
        ((MyApplication) activity().getApplication()).getAudioPlaybackController().addListener(new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State state, long offset, boolean live) {
                // Called after the big player's own listener has handled the state.
                spinnerWhileBuffering[0] |= state == PlayerDevice.State.BUFFERING && player.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
            }

            @Override
            public void onTracksChanged(StationGroupedTracks tracks) {
            }

            @Override
            public void backToLive() {
            }
        });
        // A step back before anything plays (as any media controller may send it) leaves the player idle.
        ((MyApplication) activity().getApplication()).getAudioPlaybackController().stepBackward(10);
        Host.run(500);
        assertFalse(state() == PlayerDevice.State.PLAYING);
        play.performClick();
        assertTrue(Host.runUntil(() -> state() == PlayerDevice.State.PLAYING && text(player, R.id.statusTextView).equals("Position im Stream: LIVE")
                && player.findViewById(R.id.progressBar).getVisibility() == View.GONE, 20_000));
        // The spinner has to be visible at least once while the player is buffering, not only gone
        // at the end.
        assertTrue(spinnerWhileBuffering[0]);
        assertEquals("hr3 Livestream stoppen", play.getContentDescription());
        // At live there is nothing ahead, so the forward step is disabled.
        assertFalse(player.findViewById(R.id.step10ForwardButton).isClickable());

        player.findViewById(R.id.step60BackwardButton).performClick();
        assertTrue(Host.runUntil(() -> text(player, R.id.statusTextView).equals("Position im Stream: ca. 1 min vorher")
                && player.findViewById(R.id.playLiveButton).getVisibility() == View.VISIBLE, 10_000));
        assertTrue(player.findViewById(R.id.step10ForwardButton).isClickable());
        assertEquals("hr3 Stream pausieren", play.getContentDescription());
        // For example, about 60_000 here; one step of 10 forward should bring it to about 50_000,
        // within 3 s.
        long offset = extras().getLong("timeOffsetToLive");
        player.findViewById(R.id.step10ForwardButton).performClick();
        assertTrue(Host.runUntil(() -> Math.abs(offset - extras().getLong("timeOffsetToLive") - 10_000) < 3_000, 10_000));
        // Past the end, then back, within the 200 ms in which steps add up: 10 s before live.
        player.findViewById(R.id.step60ForwardButton).performClick();
        player.findViewById(R.id.step60ForwardButton).performClick();
        player.findViewById(R.id.step10BackwardButton).performClick();
        assertTrue(Host.runUntil(() -> Math.abs(extras().getLong("timeOffsetToLive") - 10_000) < 3_000, 10_000));

        play.performClick();
        assertTrue(Host.runUntil(() -> text(player, R.id.statusTextView).equals("Position im Stream: PAUSE")
                && "hr3 Stream fortsetzen".equals(play.getContentDescription()), 10_000));
        play.performClick();
        // Resuming after a pause plays from the paused position, so the stream is no longer live.
        assertTrue(Host.runUntil(() -> state() == PlayerDevice.State.PLAYING && !extras().getBoolean("isLive"), 10_000));

        player.findViewById(R.id.playLiveButton).performClick();
        assertTrue(Host.runUntil(() -> text(player, R.id.statusTextView).equals("Position im Stream: LIVE")
                && player.findViewById(R.id.playLiveButton).getVisibility() == View.GONE, 20_000));
        // Back at live, forward stepping is disabled again.
        assertFalse(player.findViewById(R.id.step10ForwardButton).isClickable());
    }

    @Test
    public void theVolumeSliderFollowsAndSetsTheMusicVolume() {
        launch();
        Slider slider = open().findViewById(R.id.materialSlider);
        AudioManager audio = (AudioManager) activity().getSystemService(Context.AUDIO_SERVICE);
        // The slider shows the music volume as a percentage of max. For a maximum of 15, max / 2
        // is 7 by integer division, so the slider should read 100 * 7 / 15 ≈ 46.7, within 1.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        HostDevice.changeMusicVolume(activity(), max / 2);
        assertTrue(Host.runUntil(() -> Math.abs(slider.getValue() - 100f * (max / 2) / max) < 1f, 5_000));
        // Setting the slider to 100 has to raise the stream to its maximum at once.
        slider.setValue(100f);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void shareSendsTitleAndArtist() {
        launch();
        open().findViewById(R.id.shareButton).performClick();
        Track active = tracks().getActiveTrack();
        // The share button starts a chooser that wraps the ACTION_SEND intent carrying the text.
        Intent chooser = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String artist = active.getArtistDisplayString();
        // With an empty artist string only the title is sent; otherwise the text is the title, " -
        // ", then the artist.
        assertEquals(artist.isEmpty() ? active.getTitle() : active.getTitle() + " - " + artist, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void aPhoneInLandscapeGetsTheLandscapeLayout() {
        launch();
        View player = open();
        int[] image = new int[2];
        int[] metadata = new int[2];
        player.findViewById(R.id.artistImageView).getLocationOnScreen(image);
        player.findViewById(R.id.trackMetadata).getLocationOnScreen(metadata);
        // In landscape the image's right edge must not pass the metadata's left edge, so the two
        // sit side by side rather than stacked.
        assertTrue(image[0] + player.findViewById(R.id.artistImageView).getWidth() <= metadata[0]);
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-mdpi")
    public void onALargeScreenTheBigPlayerSitsBesideTheContent() {
        launch();
        Host.run(500);
        View container = activity().findViewById(R.id.bigPlayerFragmentContainer);
        // On a large screen the fragment is in its container without any tap on the mini player.
        assertTrue(activity().getSupportFragmentManager().findFragmentById(R.id.bigPlayerFragmentContainer) instanceof BigPlayerFragment);
        View player = Host.find(container, BigPlayerView.class);
        assertNotNull(player);
        // Polled, because the fragment's title fills in when the track data arrives.
        assertTrue(Host.runUntil(() -> text(player, R.id.titleTextView).equals(tracks().getActiveTrack().getTitle()), 5_000));
    }
}
