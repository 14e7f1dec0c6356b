/*
 * Builds, entirely in code, a teaser tile: a center-cropped image that fills the view, with a
 * small round play button on the bottom edge. That button holds a play/stop icon and a hidden
 * spinner. Both bindData overloads store the teaser, show the button only when a teaser is
 * present, and load the image from either a URL or a drawable resource. A tap hands the teaser,
 * this view and a state listener to TeaserPreviewPlayUtil. Each player state then reaches
 * updatePlayIcon, which swaps the icon or shows the spinner.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.mediaplayer.MediaPlayer;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;

public class TeaserPreviewView extends RelativeLayout {

    private ImageView teaserImageView;
    private FrameLayout playButton;
    private ImageView playStateIcon;
    private ProgressBar mediaPlayProgressBar;

    /**
     * Set first in init, because every child builder sizes its views in dp through it.
     */
    private DpPixelUtil dpPixelUtil;
    /**
     * The teaser from the last bindData call; a click passes it to the play util, and null hides
     * the play button.
     */
    private PlayableTeaser playableTeaser;


    public TeaserPreviewView(Context context) {
        super(context);
        init();
    }

    public TeaserPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeaserPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TeaserPreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The order matters: dpPixelUtil must exist before the builders run, and the image must be
     * added before the button so the button draws on top of it.
     */
    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());
        initTeaserImage();
        initPlayButton();
    }

    private void initTeaserImage() {
        teaserImageView = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        teaserImageView.setLayoutParams(layoutParams);
        teaserImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The gray background shows while no image is set, and again after a null binding clears
        // it.
        teaserImageView.setBackgroundColor(getResources().getColor(R.color.gray5));
        addView(teaserImageView);
    }

    private void initPlayButton() {
        // add container view
        FrameLayout.LayoutParams layoutParams;
        playButton = createPlayButtonContainer();

        // Added after the image, so with only these two children the button is child index 1.
        addView(playButton);

        // add play/stop icon
        playStateIcon = new ImageView(getContext());
        // A 30dp square icon, centered in the button's padded inner area.
        layoutParams = new FrameLayout.LayoutParams(dpPixelUtil.dpToPx(30), dpPixelUtil.dpToPx(30));
        layoutParams.gravity = Gravity.CENTER;
        playStateIcon.setLayoutParams(layoutParams);
        playButton.addView(playStateIcon);

        // add progress
        mediaPlayProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        mediaPlayProgressBar.setIndeterminate(true);
        // SRC_IN recolors the spinner's indeterminate drawable to the primary2 color while keeping
        // its shape.
        mediaPlayProgressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.primary2), PorterDuff.Mode.SRC_IN);
        layoutParams = new FrameLayout.LayoutParams(dpPixelUtil.dpToPx(25), dpPixelUtil.dpToPx(25));
        layoutParams.gravity = Gravity.CENTER;
        mediaPlayProgressBar.setLayoutParams(layoutParams);

        // The spinner starts hidden and is only shown in the BUFFERING state.
        mediaPlayProgressBar.setVisibility(GONE);
        playButton.addView(mediaPlayProgressBar);

        // Shows the play icon before any teaser is bound or any player state arrives.
        updatePlayIcon(MediaPlayer.State.INITIAL);
    }

    private FrameLayout createPlayButtonContainer() {
        FrameLayout playButton = new FrameLayout(getContext());

        // The button is 52dp square with 10dp padding on each side, which leaves a 32dp inner area
        // (52 - 2 × 10). The 30dp icon, the 25dp spinner and the circle all sit inside that area.
        LayoutParams layoutParams = new LayoutParams(dpPixelUtil.dpToPx(52), dpPixelUtil.dpToPx(52));
        playButton.setPadding(dpPixelUtil.dpToPx(10), dpPixelUtil.dpToPx(10), dpPixelUtil.dpToPx(10), dpPixelUtil.dpToPx(10));
        // Only the bottom rule is set, so the button is pinned to the tile's bottom edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playButton.setLayoutParams(layoutParams);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is created on each click and forwards every reported state to
                // updatePlayIcon for this view.
                final MediaPlayer.Listener stateListener = new MediaPlayer.Listener() {
                    @Override
                    public void stateChange(MediaPlayer.State state, MediaPlayer mediaPlayer) {
                        updatePlayIcon(state);
                    }
                };

                // getChildCount() - 1 is the index of the last child. With only the image and the
                // button added by init, that is 1, the button.
                TeaserPreviewPlayUtil.getInstance().togglePlayPause(getContext(), playableTeaser, TeaserPreviewView.this, getChildCount() - 1, stateListener);
            }
        });
        // The empty circle is added first, so the icon and spinner added later in initPlayButton
        // draw over it.
        playButton.addView(createEmptyCircleView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return playButton;
    }

    private ImageView createEmptyCircleView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_empty_25dp));
        return imageView;
    }

    /**
     * A null teaser hides the play button, and a null resource ID clears the current image.
     */
    public void bindData(Integer mediaResId, PlayableTeaser playableTeaser) {
        this.playableTeaser = playableTeaser;
        bindPlayButton(playableTeaser != null);
        bindTeaserImage(mediaResId);
    }

    public void bindData(String mediaUrl, PlayableTeaser playableTeaser) {
        this.playableTeaser = playableTeaser;
        bindPlayButton(playableTeaser != null);
        bindTeaserImage(mediaUrl);
    }

    private void bindPlayButton(boolean playable) {
        if (playable) {
            playButton.setVisibility(VISIBLE);
        } else {
            playButton.setVisibility(GONE);
        }
    }

    private void bindTeaserImage(String mediaUrl) {
        if (mediaUrl != null) {
            // A null URL clears the image instead, so a previously bound picture does not remain.
            ImageLoader.load(getContext(), mediaUrl, teaserImageView, false);
        } else {
            teaserImageView.setImageDrawable(null);
        }
    }

    private void bindTeaserImage(Integer mediaResId) {
        if (mediaResId != null) {
            teaserImageView.setImageDrawable(getContext().getResources().getDrawable(mediaResId));
        } else {
            teaserImageView.setImageDrawable(null);
        }
    }

    /**
     * The icon is set as the view's background, not its image. States not listed here leave the
     * icon and spinner as they are.
     */
    private void updatePlayIcon(MediaPlayer.State mediaPlayerState) {
        switch (mediaPlayerState) {
            case INITIAL:
                playStateIcon.setVisibility(View.VISIBLE);
                playStateIcon.setBackground(getPlayStateIcon());
                mediaPlayProgressBar.setVisibility(View.GONE);
                break;
            case BUFFERING:
                // INVISIBLE hides the icon but keeps its space while the spinner takes its place.
                playStateIcon.setVisibility(View.INVISIBLE);
                mediaPlayProgressBar.setVisibility(View.VISIBLE);
                break;
            case PLAYING:
                playStateIcon.setVisibility(View.VISIBLE);
                playStateIcon.setBackground(getStopButton());
                mediaPlayProgressBar.setVisibility(View.GONE);
                break;

            // Pausing, ending and destroyed all return to the same play icon as INITIAL.
            case PAUSING:
            case ENDING:
            case DESTROYED:
                playStateIcon.setVisibility(View.VISIBLE);
                playStateIcon.setBackground(getPlayStateIcon());
                mediaPlayProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    private Drawable getPlayStateIcon() {
        return getResources().getDrawable(R.drawable.ic_media_play_36dp);
    }

    private Drawable getStopButton() {
        return getResources().getDrawable(R.drawable.ic_media_stop_36dp);
    }

}
