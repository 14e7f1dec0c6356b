/*
 * Plays one teaser preview at a time from a process-wide singleton, as audio or as a video view
 * inserted into a given parent layout. togglePlayPause stops whatever is playing and starts the
 * new teaser, unless the same teaser was clicked again, in which case it only stops. A preview and
 * the radio stream exclude each other: starting a preview stops the stream and registers for
 * playback events, and a stream that reports PLAYING stops the preview. The current context,
 * teaser and parent are kept from startPlaying until stopPlaying so that the video view and the
 * listener can be removed. It also finds the playable part of a teaser for the row views.
 */
package de.hr.hrradio.commons.teaser;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import de.hr.appcommonslibrary.mediaplayer.MediaPlayer;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;

public class TeaserPreviewPlayUtil implements AudioPlaybackController.AudioPlaybackListener {

    /**
     * Created lazily by the first getInstance call; the private constructor keeps this the only
     * instance.
     */
    private static TeaserPreviewPlayUtil instance;

    // holds the currently started mediaplayer
    private MediaPlayer mediaPlayer;
    private Context currentContext;
    private PlayableTeaser currentPlayableTeaser;
    private ViewGroup currentParentView;


    public static TeaserPreviewPlayUtil getInstance() {
        if (instance == null) {
            instance = new TeaserPreviewPlayUtil();
        }

        return instance;
    }

    private TeaserPreviewPlayUtil() {
    }


    public void togglePlayPause(Context context, PlayableTeaser playableTeaser, ViewGroup parentView, int parentViewAddIndex, MediaPlayer.Listener mediaPlayerListener) {
        // The teasers are compared by reference. If A is playing, clicking B stops A and starts B,
        // and clicking B again only stops B.
        boolean otherTeaserClicked = currentPlayableTeaser != playableTeaser;

        // stop playing
        if (mediaPlayer != null) {
            stopPlaying();
        }

        // start playing
        if (otherTeaserClicked) {
            startPlaying(context, playableTeaser, parentView, parentViewAddIndex, mediaPlayerListener);
        }
    }

    private void startPlaying(Context context, PlayableTeaser playableTeaser, ViewGroup parentView, int parentViewAddIndex, final MediaPlayer.Listener mediaPlayerListener) {
        currentContext = context;
        currentPlayableTeaser = playableTeaser;
        currentParentView = parentView;

        // This runs even when playableTeaser is null, so the radio stream is stopped in that case
        // too, while no preview starts.
        handleRadioStreamAudio(context);

        // The wrapper handles ENDING itself and then forwards every state, so the outer listener
        // receives ENDING after the preview has been torn down.
        if (playableTeaser != null) {
            // own media-player-listener so we can handle the ENDING state
            MediaPlayer.Listener listener = new MediaPlayer.Listener() {
                @Override
                public void stateChange(MediaPlayer.State state, MediaPlayer mediaPlayer) {
                    // stop the playing if we reached the end of the playable
                    if (state == MediaPlayer.State.ENDING) {
                        stopPlaying();
                    }

                    // in case an outside-listener was given, delegate the events
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.stateChange(state, mediaPlayer);
                    }
                }
            };

            mediaPlayer = new MediaPlayer(context, playableTeaser.getMediaUrl(), null, true, listener);

            //  handle video-preview vs audio-player
            if (playableTeaser.getPrimaryType() != PrimaryType.AUDIO) {
                // Any type other than AUDIO is treated as video and gets a visible player view;
                // audio previews add no view.
                addVideoViewToViewHierarchie(context, mediaPlayer.getPlayerView(), parentView, parentViewAddIndex);
            }
        }
    }

    private void handleRadioStreamAudio(Context context) {
        AudioPlaybackController audioPlaybackController = getAudioPlaybackController(context);
        if (audioPlaybackController != null) {
            // stop possibly playing radio-stream
            audioPlaybackController.getAudioServiceUiConnector().stop();

            // listen to audio-playback-state-changes
            audioPlaybackController.removeListener(this);
            // Removing before adding keeps this object registered only once, however many previews
            // are started.
            audioPlaybackController.addListener(this);
        }
    }

    /**
     * The layout params are RelativeLayout ones, so centring takes effect in a RelativeLayout
     * parent; the add index sets the view's place among the parent's children and with it the
     * drawing order.
     */
    private static void addVideoViewToViewHierarchie(Context context, SimpleExoPlayerView playerView, ViewGroup parentView, int parentViewAddIndex) {
        playerView.setBackgroundColor(context.getResources().getColor(R.color.black));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playerView.setLayoutParams(lp);

        // add playerView to viewhierarchie
        parentView.addView(playerView, parentViewAddIndex);
    }


    /**
     * Does nothing while no player exists, which lets every row bind call it freely. The stored
     * parent and context are used for cleanup before they are cleared.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.releaseRessources();
            mediaPlayer = null;

            // remove video view
            Integer videoViewIndex = findExoPlayerViewIndex(currentParentView);
            // If the parent has no player view, as with an audio preview, nothing is removed.
            if (videoViewIndex != null) {
                currentParentView.removeViewAt(videoViewIndex);
            }

            // remove listener
            AudioPlaybackController audioPlaybackController = getAudioPlaybackController(currentContext);
            if (audioPlaybackController != null) {
                audioPlaybackController.removeListener(this);
            }

            // reset current objects
            currentParentView = null;
            currentPlayableTeaser = null;
            currentContext = null;
        }
    }

    /**
     * Checks only direct children and returns the index of the first SimpleExoPlayerView, or null
     * when there is none.
     */
    private static Integer findExoPlayerViewIndex(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof SimpleExoPlayerView) {
                return i;
            }
        }

        return null;
    }

    /**
     * The context must be an Activity whose application is MyApplication; callers check the
     * returned controller for null.
     */
    private AudioPlaybackController getAudioPlaybackController(Context context) {
        return ((MyApplication) ((Activity) context).getApplication()).getAudioPlaybackController();
    }

    @Override
    public void onPlayerStateChanged(PlayerDevice.State state, long timeOffsetToLive, boolean isLiveStream) {
        // The radio stream has started playing, so the preview gives way to it.
        if (state == PlayerDevice.State.PLAYING) {
            stopPlaying();
        }
    }

    @Override
    public void backToLive() {
    }

    @Override
    public void onTracksChanged(StationGroupedTracks playedTracks) {
    }

    /**
     * Finds the first playable preview available in the given teaser
     */
    public static PlayableTeaser findPlayableTeaserPreview(TeaserBase teaserBase) {
        // STORY TEASER
        if (teaserBase instanceof StoryTeaser) {
            // For story teasers the lead's video takes precedence over its audio; a story teaser
            // with neither falls through to the PlayableTeaser check and otherwise yields null.
            StoryTeaser storyTeaser = (StoryTeaser) teaserBase;

            // VIDEO PREVIEW
            if (storyTeaser.getTeaserLead() != null && storyTeaser.getTeaserLead().getVideo() != null) {
                return storyTeaser.getTeaserLead().getVideo();
            }

            // AUDIO PREVIEW
            if (storyTeaser.getTeaserLead() != null && storyTeaser.getTeaserLead().getAudio() != null) {
                return storyTeaser.getTeaserLead().getAudio();
            }
        }

        // PLAYABLE TEASER
        if (teaserBase instanceof PlayableTeaser) {
            return (PlayableTeaser) teaserBase;
        }

        return null;
    }

}
