/*
 * Builds a full mini player for one station on top of the base tile: play/pause and play-live
 * buttons, a buffering spinner, and scrolling artist and title texts. A listener registered with
 * the AudioPlaybackController routes player-state callbacks to handlePlayerState, which swaps the
 * play/pause icon and its spoken label and shows or hides the live button. It routes track
 * callbacks to handleTracksChange, which updates the texts. Visibility changes from callbacks
 * happen only while state is MINI, and showAsMiniPlayer restores the live button from the
 * remembered showPlayLive flag. releaseRessources removes the listener again.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.TickerTextView;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;
import de.hr.hrradio.commons.uicommons.util.AnimationUtil;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.commons.uicommons.util.StringUtil;

public class PlayerView extends MiniPlayerView {

    private ImageView playPauseIcon;
    private ImageView playLiveIcon;
    private TickerTextView currentArtist;
    private TickerTextView currentTitle;
    private ProgressBar progressBar;

    private final AudioPlaybackController audioPlaybackController;
    private AudioPlaybackController.AudioPlaybackListener audioPlaybackListener;

    /**
     * This has an initializer, so it runs after the base constructor and is false when init
     * starts. It records whether the live button belongs in the MINI layout, even while a sibling
     * mode hides it.
     */
    private boolean showPlayLive = false;
    /**
     * Has no initializer, so the values measured during the base constructor's call to
     * initSpecialFeatures are not reset afterwards.
     */
    private Integer standardMarginEnd;
    private Integer narrowMarginEnd;


    public PlayerView(Context context, Station station, AudioPlaybackController audioPlaybackController) {
        super(context, station);
        this.station = station;
        this.audioPlaybackController = audioPlaybackController;
        // Must follow the controller assignment, because the click listeners and
        // initAudioServiceCallback use it. This private init is separate from the base class's
        // private init and runs initSpecialFeatures a second time.
        init();
    }

    private void init() {
        initSpecialFeatures();
        initPlayPauseIcon();
        initPlayLiveIcon();
        initProgressBar();

        initAudioServiceCallback();
        // Starts with empty texts, so the title is laid against the container bottom, as there is
        // no artist yet.
        updateCurrentTrack(null);

        // Goes through the overridden setBackgroundColor, so the link color fills the inner
        // container.
        setBackgroundColor(getContext().getResources().getColor(station.getLinkColor()));
        setCardElevation(0);
    }

    @Override
    protected void initSpecialFeatures() {

        playPauseIcon = findViewById(R.id.playPauseIcon);
        playLiveIcon = findViewById(R.id.playLiveIcon);


        currentArtist = findViewById(R.id.currentArtist);
        currentTitle = findViewById(R.id.currentTitle);
        progressBar = findViewById(R.id.progressBar);

        // Extra end margin reserved for the live button. initMarginEnd adds it to the title's
        // measured end margin.
        int narrowMarginSize = 82 + 5 + 5;
        // Only the title is measured; the artist later receives the same standard and narrow
        // values.
        initMarginEnd(currentTitle, narrowMarginSize);
    }

    private void initPlayPauseIcon() {
        playPauseIcon.setColorFilter(getContext().getResources().getColor(station.getLinkColor()));
        playPauseIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        audioPlaybackController.togglePlayPause();
                    }
                }
        );
        new TouchActionAnimator(playPauseIcon, TouchActionAnimator.SCALE_SIZE_BUTTON);
    }

    private void initPlayLiveIcon() {
        playLiveIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

        playLiveIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        audioPlaybackController.playLive();
                    }
                }
        );
        new TouchActionAnimator(playLiveIcon, TouchActionAnimator.SCALE_SIZE_BUTTON);
    }

    private void initProgressBar() {
        hideProgressBar();

        // mutate gives this bar its own drawable state, so the white filter does not spread to
        // other users of the same drawable. The same tinted drawable is also set as the progress
        // drawable.
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable().mutate();
        indeterminateDrawable.setColorFilter(getContext().getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(indeterminateDrawable);

        // The spinner takes the play/pause icon's place while buffering, so it toggles playback
        // the same way.
        progressBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        audioPlaybackController.togglePlayPause();
                    }
                }
        );
    }

    private void initAudioServiceCallback() {
        Log.i(LOG_TAG, "initAudioServiceCallback for " + station.getId());
        // The anonymous listener keeps a reference to this view until releaseRessources removes it
        // from the controller.
        audioPlaybackListener = new AudioPlaybackController.AudioPlaybackListener() {

            // Only liveMode is passed on; it decides between stop and pause while playing, and the
            // time offset is not used here.
            @Override
            public void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean liveMode) {
                handlePlayerState(playerState,liveMode);
            }

            @Override
            public void backToLive() {

            }

            @Override
            public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {
                handleTracksChange(stationGroupedTracks);
            }
        };

        audioPlaybackController.addListener(audioPlaybackListener);
    }

    private void updatePlayPauseIconColor() {
        playPauseIcon.setColorFilter(getContext().getResources().getColor(RadioStationManager.getInstance().getSelectedStation().getLinkColor()));
    }

    public void hidePlayPauseIcon() {
        playPauseIcon.setVisibility(View.GONE);
        // Takes the link color of the station selected in RadioStationManager, not of this view's
        // station.
        playPauseIcon.setBackgroundColor(getContext().getResources().getColor(RadioStationManager.getInstance().getSelectedStation().getLinkColor()));
    }

    public void showPlayPauseIcon(){
        playPauseIcon.setBackground(getContext().getDrawable(R.drawable.bg_circle));
        AnimationUtil.fadeIn(playPauseIcon, 600 ,100);
    }

    private void updateCurrentTrack(Track currentTrack) {
        // A null track always clears both texts, because isTrackEqualsToCurrentTrack never reports
        // null as equal. An unchanged title and artist return early and skip the constraint
        // rebuild.
        if (isTrackEqualsToCurrentTrack(currentTrack)) {
            return;
        }

        if (currentTrack != null) {
                currentTitle.setText(currentTrack.getTitle());
                currentArtist.setText(currentTrack.getArtistDisplayString());
        } else {
            currentTitle.setText("");
            currentArtist.setText("");
        }

        adjustTitleConstraints();
    }

    private boolean isTrackEqualsToCurrentTrack(Track currentTrack) {
        if (currentTrack == null) {
            return false;
        }

        // Compares against the texts currently shown, so the views themselves are the only record
        // of the last track.
        boolean titleEquals = StringUtil.isEqual(currentTitle.getText(), currentTrack.getTitle());
        boolean artistEquals = StringUtil.isEqual(currentArtist.getText(), currentTrack.getArtistDisplayString());
        return titleEquals && artistEquals;
    }

    private void adjustTitleConstraints() {
        ConstraintSet set = new ConstraintSet();
        // clone copies the container's current child layout params, margins included. Margins
        // changed by setMarginEnd before this call are therefore kept when the set is applied.
        set.clone(container);

        //set constraints depending on whether artist text exists
        if (currentArtist.getText() == null || currentArtist.getText().toString().isEmpty()) {
            //clear bottom constraint of title
            set.clear(R.id.currentTitle, ConstraintSet.BOTTOM);
            //connect title to parent
            set.connect(R.id.currentTitle, ConstraintSet.BOTTOM, R.id.container, ConstraintSet.BOTTOM, DpPixelUtil.dpToPx(5));
        } else {
            //connect title to artist
            set.clear(R.id.currentTitle, ConstraintSet.BOTTOM);
            set.connect(R.id.currentTitle, ConstraintSet.BOTTOM, R.id.currentArtist, ConstraintSet.TOP, 0);

        }
        set.applyTo(container);
    }

    @Override
    public void showAsMiniPlayer() {
        this.state = State.MINI;
        playPauseIcon.setVisibility(View.VISIBLE);
        // Restores the live button from showPlayLive, since the sibling modes hide the button
        // without clearing the flag.
        playLiveIcon.setVisibility(showPlayLive ? View.VISIBLE : View.GONE);
        currentTitle.setVisibility(View.VISIBLE);
        currentArtist.setVisibility(View.VISIBLE);
        stationLogo.setVisibility(View.VISIBLE);
        startMarqueeForMiniPlayer();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    @Override
    public void showAsSelectedSibling() {
        // Leaving MINI hides the spinner here, because BUFFERING callbacks only show it while in
        // MINI.
        hideProgressBar();
        this.state = State.SELECTED_SIBLING;
        playPauseIcon.setVisibility(View.GONE);
        playLiveIcon.setVisibility(View.GONE);
        currentTitle.setVisibility(View.GONE);
        currentArtist.setVisibility(View.GONE);
        stationLogo.setVisibility(View.VISIBLE);
        stopMarqueeForMiniPlayer();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * initialized the marginEnd of a view to a standard and to a narrow size
     * @param view view that contains marginEnd
     * @param narrowSize amount added to the standard margin for the narrow size
     */
    private void initMarginEnd(View view, int narrowSize){
        // Measures only once, so later calls, including the second initSpecialFeatures run from
        // init, keep the first values. For example, a measured end margin of 16 gives
        // narrowMarginEnd 16 + 92 = 108.
        if(standardMarginEnd == null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            standardMarginEnd = layoutParams.getMarginEnd();
            narrowMarginEnd = standardMarginEnd + narrowSize;
        }
    }

    @Override
    public void showAsSibling() {
        hideProgressBar();
        this.state = State.SIBLING;
        playPauseIcon.setVisibility(View.GONE);
        playLiveIcon.setVisibility(View.GONE);
        currentTitle.setVisibility(View.GONE);
        currentArtist.setVisibility(View.GONE);
        stationLogo.setVisibility(View.GONE);
        stopMarqueeForMiniPlayer();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private void startMarqueeForMiniPlayer() {
        currentArtist.startMarquee(3000);
        currentTitle.startMarquee(3000);
    }

    private void stopMarqueeForMiniPlayer() {
        currentArtist.stopMarquee();
        currentTitle.stopMarquee();
    }

    private void handlePlayerState(PlayerDevice.State playerState, boolean liveMode) {
        Log.d(LOG_TAG, String.format("StId=%d, psm=%s", station.getId().id, playerState));
        // INITIAL and ENDING show play and no live button. PLAYING shows stop without the live
        // button in live mode, and pause with it otherwise. PAUSING shows play with the live
        // button. BUFFERING shows the spinner in MINI only. Any state not listed leaves the view
        // unchanged.
        switch (playerState) {
            case INITIAL:
            case ENDING:
                showPlay(" Livestream starten");
                hidePlayLive();
                break;
            case PLAYING:
                if(liveMode) {
                    showStop(" Livestream stoppen");
                    hidePlayLive();
                } else{
                    showPause(" Stream pausieren");
                    showPlayLive();
                }
                break;
            case PAUSING:
                showPlay(" Stream fortsetzen");
                showPlayLive();
                break;
            case BUFFERING:
                if (State.MINI == state) {
                    showProgressBar();
                }
                break;
        }
    }

    private void handleTracksChange(StationGroupedTracks stationGroupedTracks) {
        // A null grouping is ignored and keeps the texts. A missing entry for this station, or no
        // active track, passes null and clears them.
        if(stationGroupedTracks != null) {
            TimeGroupedTracks timeGroupedTracks = stationGroupedTracks.getTimeGroupedTracks(station.getId());
            Track currentTrack = timeGroupedTracks != null ? timeGroupedTracks.getActiveTrack() : null;
            updateCurrentTrack(currentTrack);
        }
    }

    private void showPause(String addText) {
        Log.d(LOG_TAG, "show pause");
        // The icon is made visible only in MINI, but its image and label change in every mode, so
        // a later showAsMiniPlayer shows the current action. A spinner that is showing is
        // replaced.
        if (State.MINI == state) {
            playPauseIcon.setVisibility(View.VISIBLE);
        }
        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_pause_36dp));
        // The spoken label is the station title followed by the action text, whose leading space
        // separates the two.
        playPauseIcon.setContentDescription(station.getTitle() + addText);
        hideProgressBar();
    }

    private void showPlay(String addText) {
        Log.d(LOG_TAG, "show play");
        if (State.MINI == state) {
            playPauseIcon.setVisibility(View.VISIBLE);
        }
        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play_36dp));
        playPauseIcon.setContentDescription(station.getTitle() + addText);
        hideProgressBar();
    }

    private void showStop(String addText) {
        Log.d(LOG_TAG, "show stop");
        if (State.MINI == state) {
            playPauseIcon.setVisibility(View.VISIBLE);
        }
        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_stop_36dp));
        playPauseIcon.setContentDescription(station.getTitle() + addText);
        hideProgressBar();
    }

    private void showPlayLive() {
        // Acts only in MINI and only when showPlayLive changes, so repeated PLAYING or PAUSING
        // callbacks do no layout work.
        if (State.MINI == state) {
            if(!showPlayLive) {
                Log.d(LOG_TAG, "show play live");
                showPlayLive = true;
                playLiveIcon.setVisibility(View.VISIBLE);
                // Narrows both texts so they end before the live button, then rebuilds the
                // constraints so the new margins are applied.
                setMarginEnd(currentTitle, narrowMarginEnd);
                setMarginEnd(currentArtist, narrowMarginEnd);
                adjustTitleConstraints();
            }
        }
    }

    private void hidePlayLive() {
        if (State.MINI == state) {
            if(showPlayLive) {
                Log.d(LOG_TAG, "hide play live");
                showPlayLive = false;
                playLiveIcon.setVisibility(View.GONE);
                setMarginEnd(currentTitle, standardMarginEnd);
                setMarginEnd(currentArtist, standardMarginEnd);
                adjustTitleConstraints();
            }
        }
    }

    /**
     * sets the marginEnd of a view
     * @param view the view with the marginEnd to set
     * @param marginEnd the new end margin
     */
    private void setMarginEnd(TickerTextView view, Integer marginEnd){
        // Edits the existing params in place; the following adjustTitleConstraints call carries
        // the change into the layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginEnd(marginEnd);
    }

    private void showProgressBar() {
        // The spinner and the play/pause icon share one spot; showPlay, showPause and showStop
        // hide the spinner again.
        playPauseIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
    }

    @Override
    public void releaseRessources() {
        // Pairs with addListener in initAudioServiceCallback; until it is called, the controller
        // keeps calling into this view.
        audioPlaybackController.removeListener(audioPlaybackListener);
    }

    private String namePlaybackState(int playbackState) {
        switch (playbackState) {
            case PlaybackState.STATE_PAUSED:
                return "PAUSED";
            case PlaybackState.STATE_PLAYING:
                return "PLAYING";
            case PlaybackState.STATE_NONE:
                return "NONE";
            case PlaybackState.STATE_STOPPED:
                return "STOPPED";
            case PlaybackState.STATE_BUFFERING:
                return "BUFFERING";
            case PlaybackState.STATE_CONNECTING:
                return "CONNECTING";
            default:
                return "UNKNOWN";
        }
    }

}
