package de.hr.appcommonslibrary.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.util.SleepThread;
import de.hr.appcommonslibrary.view.BaseDetailActivity;
import de.hr.appcommonslibrary.view.ImageContainer;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.ImagePlaceholderFactory;
import de.hr.appcommonslibrary.view.util.SnackBarUtil;
import de.hr.appcommonslibrary.view.util.ViewVisibilityUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Video View contains an video player with progress bars and buttons.
 * - Provides methode to automatically change height for portrait and landscape mode.
 */
public class VideoView extends LayoutRessourceView implements ImageContainer {

    //----------- Attributes

    private MediaPlayer mediaPlayer;
    private Playable playable;

    private WindowUtil windowUtil;
    private boolean audioMode = false;
    private boolean handleActivityToolbarAsVideoControls = false;
    private boolean landscapeMode = false;
    private boolean tryWithoutSubtitles = false;

    private VideoState videoState;
    private EventAdapter eventAdapter;

    //handle controls
    private VideoSeekBar videoSeekBar;
    private ImageView playIcon;
    private ProgressBar progressBar;
    private SleepThread fadeOutControlsTimer;

    //handle other views
    private FrameLayout videoContainer;
    private RelativeLayout playerContainer;
    private DisableableViewPager parentViewPager;
    private VideoListener videoListener;

    //layout attributes
    private int heightInPxForPortrait;

    // custom controls to set
    private List<View> handleAsControlViews;

    //----------- Constructors

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init();
    }

    /**
     * get all layout attributes
     *
     * @param attrs layout
     */
    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.VideoView);
            // The value falls back to 200 px when the layout does not set the attribute.
            heightInPxForPortrait = a.getDimensionPixelSize(R.styleable.VideoView_heightInPxForPortrait, 200);
            a.recycle();
        }
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_video;
    }

    /**
     * Binds some listeners.
     */
    private void init() {
        // The context must be an Activity, or this cast throws; so the view cannot be inflated
        // from an application context.
        windowUtil = new WindowUtil((Activity) getContext());
        buildView();

        initPlayIcon();
        initVideoViewContainer();
        initPlayerListener();

        changeState(VideoState.NOT_INITIALIZED);
    }

    /**
     * (Re-)builds the layout.
     */
    private void buildView() {
        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        playerContainer = (RelativeLayout) findViewById(R.id.videoViewContainer);
        videoSeekBar = (VideoSeekBar) findViewById(R.id.videoSeekBar);
        videoSeekBar.setVisibility(View.GONE);
        playIcon = (ImageView) findViewById(R.id.playerIcon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primary2), PorterDuff.Mode.SRC_IN);

        progressBar.setVisibility(View.GONE);
        // The height is the attribute value here, or 200 px when the attribute is missing. With
        // the one-argument constructor it is 0 until setHeightInPxForPortrait is called.
        adjustHeight(heightInPxForPortrait);
    }

    /**
     * If user clicked on the player icon. Play the video!
     */
    private void initPlayIcon() {
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });
    }

    /**
     * Show or hide controls based on current state.
     */
    private void initVideoViewContainer() {
        playerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only reveals the controls while playing, and they fade out again after the
                // delay.
                if (videoState == VideoState.PLAYING) {
                    fadeInControls(true);
                }
            }
        });
    }

    /**
     * Set click listeners for the controls and manage the seekbar.
     */
    private void initSeekbar() {
        videoSeekBar.setOnTouchListenerForSeekbar(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the seekbar. The pager only stops paging
                // while a finger is down, so a drag on the seekbar does not swipe pages.
                if (parentViewPager == null) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        parentViewPager.setPagingEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // user weg mit finger zurueck schalten !
                        parentViewPager.setPagingEnabled(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        videoSeekBar.setVideoSeekbarControlListener(new VideoSeekBar.VideoSeekbarControlListener() {
            @Override
            public void onSubtitleSwitchClicked() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();
                // A missing preference counts as false, so the first tap turns subtitles on.
                // commit writes the value before updateSubtitleVisibility reads it back.
                editor.putBoolean("pref_subtitle_visibility", !preferences.getBoolean("pref_subtitle_visibility", false));
                editor.commit();
                updateSubtitleVisibility();
            }
        });
    }

    /**
     * Initializes the player event listener.
     */
    private void initPlayerListener() {
        eventAdapter = new EventAdapter() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The first READY after a prepare always maps to PLAYING, even if playWhenReady is
                // false. Later READY events follow playWhenReady instead.
                if (playbackState == 3 && videoState == VideoState.PREPARE) { // ExoPlayer.STATE_READY
                    changeState(VideoState.PLAYING);
                } else if (playbackState == 3 && playWhenReady) {
                    changeState(VideoState.PLAYING);
                } else if (playbackState == 3 && !playWhenReady) {
                    changeState(VideoState.PAUSE);
                } else if (mediaPlayer.getExoPlayer().getPlayWhenReady() && playbackState != 3) {
                    changeState(VideoState.BUFFERING);
                }

                // When playback ends, the player is released and the view falls back to
                // NOT_INITIALIZED with the preview image. It does not move to FINISHED.
                if (playbackState == 4) { // ExoPlayer.STATE_ENDED
                    stopVideoPlaying();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Stopping first leaves the state at NOT_INITIALIZED, so the retry below goes
                // through prepareVideoForPlaying. The next line changes nothing if the stop
                // already set that state.
                stopVideoPlaying();
                changeState(VideoState.NOT_INITIALIZED);
                Log.e(VideoView.class.getName(), "Medieninhalt kann nicht abgespielt werden.", e);

                // Only one retry, and only when the playable has a subtitle URL. The flag is not
                // reset here, so later prepares of this view also leave subtitles out.
                if (!tryWithoutSubtitles && playable.getSubtitleUrl() != null) {
                    tryWithoutSubtitles = true;
                    playVideo();
                } else {
                    SnackBarUtil.showSnackBar(VideoView.this, "Inhalt kann nicht abgespielt werden. Bitte versuchen Sie es später erneut.");
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }
        };
    }

    /**
     * Binds the preview image to the video view container.
     * If url is not available, show placeholder instead.
     */
    private void attachPreviewImageView() {
        // Old children are removed so that only one preview or player view is present.
        playerContainer.removeAllViews();

        if (playable.getImageUrl() != null) {
            playerContainer.addView(createPreviewImageView(playable.getImageUrl()));
        } else {
            playerContainer.addView(ImagePlaceholderFactory.createImagePlaceholder(getContext()));
        }
    }

    /**
     * Creates the preview image view with the given image url.
     *
     * @param imageUrl
     * @return the image view
     */
    private ImageView createPreviewImageView(String imageUrl) {
        ImageView previewView = new ImageView(getContext());
        previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewView.setBackgroundColor(getResources().getColor(R.color.black));

        ImageLoader.load(getContext(), imageUrl, previewView);

        return previewView;
    }

    /**
     * Creates the media player and adds it to the view.
     */
    private void createMediaPlayerAndAttachToView() {
        String videoUrl = playable.getMediaUrl();
        // On the retry after an error, the player is built without subtitles.
        String subtitleUrl = (tryWithoutSubtitles ? null : playable.getSubtitleUrl());

        mediaPlayer = new MediaPlayer(getContext(), videoUrl, subtitleUrl);
        mediaPlayer.getExoPlayer().addListener(eventAdapter);

        // In audio mode the preview image stays in the container and no player view is added.
        if (!audioMode) {
            SimpleExoPlayerView videoView = mediaPlayer.getPlayerView();
            RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            videoView.setLayoutParams(videoViewLayoutParams);

            // The container always holds a single child: either the preview or the player view.
            playerContainer.removeAllViews();
            playerContainer.addView(videoView);
        }
    }

    /**
     * Sets the height in px to the video view container.
     *
     * @param heightInPx - video view container height in pixel
     */
    public void adjustHeight(int heightInPx) {
        // videoContainer must sit in a LinearLayout, or the cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        params.height = heightInPx;
        videoContainer.setLayoutParams(params);
    }

    //-----------------------------
    //          Control actions
    //-----------------------------

    public void orientationChanged() {
        videoSeekBar.orientationChanged();
    }

    /**
     * Switch to fullscreen (landscape) mode (this includes the automatic height changing).
     */
    public void switchToFullscreen() {
        // The window height is cast to int, so any fraction of a pixel is dropped.
        int heightInPx = (int) windowUtil.getWindowHeightInPx();
        adjustHeight(heightInPx);
        landscapeMode = true;
    }

    /**
     * Switch to default (portrait) mode (this includes the automatic height changing).
     */
    public void switchToDefault() {
        adjustHeight(heightInPxForPortrait);
        landscapeMode = false;
    }

    /**
     * return all views as list of view to manage (fade in / out)
     *
     * @return list of views
     */
    private List<View> getControlViews() {
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and cannot take the extra views.
        List<View> controls = new ArrayList<View>(Arrays.asList(new View[]{playIcon, videoSeekBar}));
        // The toolbar fades with the controls only when the flag is set and the context is a
        // BaseDetailActivity.
        if (handleActivityToolbarAsVideoControls && getContext() instanceof BaseDetailActivity) {
            controls.add(((BaseDetailActivity) getContext()).getToolbar());
        }

        if (handleAsControlViews != null) {
            controls.addAll(handleAsControlViews);
        }

        return controls;
    }

    private void cancelFadeOutControlTimer() {
        if (fadeOutControlsTimer != null) {
            fadeOutControlsTimer.cancel();
        }
    }

    /**
     * Fade in the controls
     *
     * @param andFadeOut - If true, fade out again after a delay
     */
    public void fadeInControls(boolean andFadeOut) {
        // A pending timer is cancelled so an older countdown cannot hide the controls earlier than
        // expected.
        cancelFadeOutControlTimer();

        ViewVisibilityUtil.fadeIn(getControlViews(), 300);

        if (andFadeOut) {
            // Controls stay up for 3000 ms, then fade out over 300 ms.
            fadeOutControls(3000);
        }
    }

    /**
     * Prepares an thread sleep (time extract and fading out)
     *
     * @param msToFadeOut sleep time until fade out animation starts.
     */
    private void fadeOutControls(int msToFadeOut) {
        cancelFadeOutControlTimer();
        startVideoControlFadeOutThread(msToFadeOut);
    }


    /**
     * After prepare fadeout you must start and fading starts after startVideoControlFadeOutThread.
     *
     * @param sleepDuration sleep time
     */
    private void startVideoControlFadeOutThread(final int sleepDuration) {
        fadeOutControlsTimer = new SleepThread(sleepDuration) {
            @Override
            public void doAfterSleep() {

                // post runs the view changes on the UI thread.
                VideoView.this.post(new Runnable() {
                    @Override
                    public void run() {

                        // While the user seeks, the full delay starts over, and the controls only
                        // hide after the seek ends.
                        if (videoSeekBar.isActiveUserSeek()) {
                            // user action beats auto close
                            startVideoControlFadeOutThread(sleepDuration);
                        } else if (videoState == VideoState.PLAYING) {
                            // The controls only hide while playing, so they stay visible in pause,
                            // buffering or stopped states.
                            ViewVisibilityUtil.fadeOut(getControlViews(), 300);
                        }
                    }
                });
            }
        };
        fadeOutControlsTimer.start();
    }

    private void updateSubtitleVisibility() {
        boolean visibility = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_subtitle_visibility", false);
        // This needs a live player. It is reached from the PLAYING handler and the subtitle
        // switch, and both only run after a prepare.
        mediaPlayer.switchSubtitleVisibility(visibility);
        videoSeekBar.updateSubtitleIcon();
    }

    //-----------------------------
    //          Video Handling
    //-----------------------------

    /**
     * Executed on click on play icon.
     */
    public void playVideo() {
        // Toggles playback. The first call prepares the player, and later calls flip
        // playWhenReady. The visible state then follows the player events. A playable must be set
        // before this is called.
        if (videoState == VideoState.NOT_INITIALIZED) {
            prepareVideoForPlaying();
        } else if (mediaPlayer != null && !mediaPlayer.getExoPlayer().getPlayWhenReady()) {
            mediaPlayer.getExoPlayer().setPlayWhenReady(true);
        } else if (mediaPlayer != null) {
            mediaPlayer.getExoPlayer().setPlayWhenReady(false);
        }
    }

    /**
     * Creates media player with video data and prepares media player
     */
    private void prepareVideoForPlaying() {
        stopVideoPlaying();

        // Without a media URL, the view stays NOT_INITIALIZED and no player is created.
        if (playable.getMediaUrl() == null) {
            return;
        }
        // PREPARE is set before the player exists, so that its first READY event counts as the
        // start of playback.
        changeState(VideoState.PREPARE);

        createMediaPlayerAndAttachToView();

        // The seekbar listeners are registered again on every prepare, and they replace the ones
        // from the last player.
        initSeekbar();
        videoSeekBar.setMediaPlayer(mediaPlayer);
        videoSeekBar.startUpdateThread();
    }

    /**
     * Stops already prepared video, release all video resources and reset state.
     */
    private void stopVideoPlaying() {
        // This does nothing before a prepare, so it is safe while playable is still null, as in
        // the first setPlayable call.
        if (videoState == VideoState.NOT_INITIALIZED) {
            return;
        }

        if (mediaPlayer != null) {
            // The listener is removed before release so no more player events reach the state
            // machine, which reads mediaPlayer.
            mediaPlayer.getExoPlayer().removeListener(eventAdapter);
            mediaPlayer.releaseRessources();
            mediaPlayer = null;
        }

        if (videoSeekBar != null) {
            videoSeekBar.setVisibility(GONE);
            videoSeekBar.releaseRessources();
        }

        // The player view is replaced by the preview of the current playable before listeners get
        // the stop callback.
        attachPreviewImageView();
        changeState(VideoState.NOT_INITIALIZED);
    }

    /**
     * Change and hang over the current player state.
     *
     * @param videoState the new player state
     */
    private void changeState(VideoState videoState) {
        // Repeated states are ignored, so handlers and listener callbacks fire once per
        // transition. videoState starts as null, so the first call from init always runs.
        if (VideoView.this.videoState != videoState) {
            VideoView.this.videoState = videoState;

            handleState(videoState);
        }
    }

    /**
     * Updates the views for the given new player state.
     *
     * @param videoState the new player state
     */
    private void handleState(VideoState videoState) {
        switch (videoState) {
            case NOT_INITIALIZED:
                handleStateNotInitialized();
                break;
            case PREPARE:
                handleStatePrepare();
                break;
            case PLAYING:
                handleStatePlaying();
                break;
            case PAUSE:
                handleStatePause();
                break;
            case BUFFERING:
                handleStateBuffering();
                break;
            case FINISHED:
                handleStateFinished();
                break;
        }
    }

    /**
     * If state changes to NOT_INITIALIZED:
     * onPlayIcon and visible all controls. Hide progressBar
     */
    private void handleStateNotInitialized() {
        cancelFadeOutControlTimer();
        playIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_circleplaybutton_50dp));
        ViewVisibilityUtil.show(getControlViews());
        // Everything is shown first and then the seekbar and progress bar are hidden.
        // getControlViews includes the seekbar, so reversing the order would leave it visible.
        ViewVisibilityUtil.hide(Arrays.asList(new View[]{videoSeekBar, progressBar}));

        if (videoListener != null) {
            videoListener.videoStoped(VideoView.this);
        }
    }

    /**
     * If state changes to PREPARE:
     * hide all controls without progressBar
     */
    private void handleStatePrepare() {
        ViewVisibilityUtil.show(progressBar);

        ViewVisibilityUtil.show(getControlViews());
        // Same show-then-hide order as above, so that only the progress bar and any extra control
        // views stay visible.
        ViewVisibilityUtil.hide(Arrays.asList(new View[]{playIcon, videoSeekBar}));

        if (videoListener != null) {
            videoListener.prepareStarted(VideoView.this);
        }
    }

    /**
     * If state changes to PLAYING:
     * on pauseIcon, visible seekBar and hide progressBar
     */
    private void handleStatePlaying() {
        updateSubtitleVisibility();
        playIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_circlepausebutton_50dp));

        ViewVisibilityUtil.show(getControlViews());
        ViewVisibilityUtil.hide(progressBar);

        if (!audioMode) {
            // In audio mode there is no video to reveal, so the controls stay visible.
            fadeOutControls(3000);
        }

        if (videoListener != null) {
            videoListener.videoStarted(VideoView.this);
        }
    }

    /**
     * If state changes to PAUSE:
     * on playIcon, visible controls and hide progressBar
     */
    private void handleStatePause() {
        playIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_circleplaybutton_50dp));
        cancelFadeOutControlTimer();
        ViewVisibilityUtil.show(getControlViews());
        ViewVisibilityUtil.hide(progressBar);
    }

    /**
     * If state changes to BUFFERING:
     * show progress bar
     */
    private void handleStateBuffering() {
        ViewVisibilityUtil.show(progressBar);
    }

    /**
     * If state changes to FINISHED:
     * on playIcon, visible controls and hide progressBar
     */
    private void handleStateFinished() {
        playIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_circleplaybutton_50dp));
        cancelFadeOutControlTimer();
        ViewVisibilityUtil.show(getControlViews());
        ViewVisibilityUtil.hide(progressBar);

        if (videoListener != null) {
            videoListener.videoStoped(VideoView.this);
        }
    }

    /**
     * When the app goes to background or other activity, do:
     * release media player and seekbar
     */
    public void pauseRessources() {
        stopVideoPlaying();
    }

    /**
     * Unbinds listeners if called.
     */
    public void releaseRessources() {
        // The listener is only cleared after the stop, so it still gets videoStoped.
        pauseRessources();
        videoListener = null;

        if (videoSeekBar != null) {
            videoSeekBar.releaseRessources();
        }
    }

    public boolean areRessourcesBinded() {
        return videoState != VideoState.NOT_INITIALIZED;
    }

    /**
     * Adds a VideoListener to the VideoView.
     *
     * @param videoListener Listener for video events
     */
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Set view pager to diabled while seek user stuff.
     *
     * @param parentViewPager the parent viewpager
     */
    public void setParentViewPager(DisableableViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
    }

    //----------- Getter / Setter

    /**
     * Sets the layout heights.
     *
     * @param heightInPxForPortrait Height of the video view
     */
    public void setHeightInPxForPortrait(int heightInPxForPortrait) {
        this.heightInPxForPortrait = heightInPxForPortrait;
        adjustHeight(heightInPxForPortrait);
    }

    public void setPlayable(Playable playable) {
        // The stop runs against the previous playable, and it attaches that playable's preview.
        // The new preview appears through loadImages.
        stopVideoPlaying();

        this.playable = playable;
        this.adjustHeight(heightInPxForPortrait);
    }

    public boolean isAudioMode() {
        return audioMode;
    }

    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
    }

    public void setToggleVideoPlayerSizeIconVisibility(int visibility) {
        videoSeekBar.setToggleVideoPlayerSizeIconVisibility(visibility);
    }

    public void setLivestreamMode(boolean livestreamMode) {
        videoSeekBar.setLivestreamMode(livestreamMode);
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }

    /**
     * Set if you want to handle activity toolbar as control views.
     *
     * @param handleActivityToolbarAsVideoControls
     */
    public void setHandleActivityToolbarAsVideoControls(boolean handleActivityToolbarAsVideoControls) {
        this.handleActivityToolbarAsVideoControls = handleActivityToolbarAsVideoControls;
    }

    public VideoState getVideoState() {
        return videoState;
    }

    public boolean isVideoPrepared() {
        return videoState != VideoState.NOT_INITIALIZED;
    }

    public void setHandleAsControlViews(List<View> handleAsControlViews) {
        this.handleAsControlViews = handleAsControlViews;
    }

    @Override
    public void loadImages() {
        // The preview is only attached while nothing is prepared, so a running player view is not
        // replaced.
        if (videoState == VideoState.NOT_INITIALIZED) {
            attachPreviewImageView();
        }
    }

    /**
     * Current State of the VideoView.
     */
    public enum VideoState {
        NOT_INITIALIZED,
        PREPARE,
        PLAYING,
        PAUSE,
        BUFFERING,
        FINISHED
    }
}
