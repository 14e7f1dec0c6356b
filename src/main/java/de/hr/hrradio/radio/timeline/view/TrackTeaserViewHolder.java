/*
 * Binds one timeline entry (a past, current or upcoming track) to its card inside a RecyclerView
 * row. binData takes a Track and its Station through a fixed series of adjust and bind steps.
 * These set visibility, colors, dot scale, line heights and texts from the track's state and
 * whether it is active. The holder caches some view state (dotted-line mode, last wave tint,
 * whether the play animation runs), so a rebind only touches those views when that state changes.
 * Clicks on the card and on the jump-to-start button go to the registered OnClickListener together
 * with the last bound track.
 */
package de.hr.hrradio.radio.timeline.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.android.material.card.MaterialCardView;

import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.RoundedCornerView;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;

import java.util.Arrays;
import java.util.Date;

public class TrackTeaserViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private TouchActionAnimator touchActionAnimator;

    private ConstraintLayout constraintLayout;
    private RoundedCornerView timelineDot;
    private View timelineDotBackground;
    private View timeDotConnectionLine;
    private MaterialCardView cardView;
    private FrameLayout cardBackground;
    private TextView timeTextView;
    private TextView titleTextView;
    private TextView artistTextView;
    private TrackTeaserThumbnailView thumbnail;
    private View jumpToTrackStart;
    private LottieAnimationView playAnimation;

    /**
     * The track from the latest binData, read by both click handlers; null until the first bind.
     */
    private Track track;

    private DpPixelUtil dpPixelUtil;
    /**
     * Mirrors the last isLastInProgram applied by adjustDottedLine. Starting false means a first
     * bind that is not last in its program skips the ConstraintSet work and keeps the layout's own
     * height.
     */
    private boolean isLastItemShowMode = false;

    /**
     * Last color given to the animation's wave layers; null before the first bind, so the first
     * bind always adds a value callback.
     */
    private Integer currentPlayingAnimationColor;
    /**
     * Only changed inside the posted main-thread runnables, so it reflects the animation state
     * once a post has run, not at the moment of the request.
     */
    private boolean isPlayingAnimationActive = false;
    private OnClickListener onClickListener;

    /**
     * Looks up the child views and wires click handling once per holder; binData may then run many
     * times as the holder is recycled.
     */
    public TrackTeaserViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        init();
    }

    private void init() {
        dpPixelUtil = new DpPixelUtil(context);
        initLayout(itemView);
        initCardView();
        initJumpToStartBtn();
    }

    private void initLayout(View rootLayoutView) {
        constraintLayout = rootLayoutView.findViewById(R.id.constraintLayout);

        timelineDot = rootLayoutView.findViewById(R.id.timelineDot);
        timelineDotBackground = rootLayoutView.findViewById(R.id.timelineDotBackground);
        timeDotConnectionLine = rootLayoutView.findViewById(R.id.timeDotConnection);

        cardView = rootLayoutView.findViewById(R.id.cardView);
        cardBackground = rootLayoutView.findViewById(R.id.cardBackground);
        timeTextView = rootLayoutView.findViewById(R.id.timeTextView);
        titleTextView = rootLayoutView.findViewById(R.id.titleTextView);
        artistTextView = rootLayoutView.findViewById(R.id.artistTextView);
        thumbnail = rootLayoutView.findViewById(R.id.thumbnail);
        jumpToTrackStart = rootLayoutView.findViewById(R.id.jumpToTrackStart);
        playAnimation = rootLayoutView.findViewById(R.id.playAnimationView);
    }

    private void initCardView() {
        touchActionAnimator = new TouchActionAnimator(cardView, Arrays.asList(thumbnail), 0.9f);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks matter: a listener may not be set yet, and track is null until
                // binData has run.
                if (onClickListener != null && track != null) {
                    onClickListener.onTrackClick(track);
                }
            }
        });
    }

    private void initJumpToStartBtn() {
        touchActionAnimator = new TouchActionAnimator(jumpToTrackStart, Arrays.asList(jumpToTrackStart), 0.9f);
        jumpToTrackStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null && track != null) {
                    onClickListener.onJumpToStartClick(track);
                }
            }
        });
    }


    /**
     * Stores the track first so the click handlers forward the new item. Then every view property
     * that differs between tracks is rewritten, since a recycled holder still carries the previous
     * item's settings.
     */
    public void binData(Track track, Station station, boolean isLastInProgram, boolean isStreamPlaying) {
        this.track = track;
        adjustCardAppearance(track);
        adjustPlayAnimation(track, station, isStreamPlaying);
        adjustTimeStateAppearance(track, station);
        adjustHighlightIndicators(track, station);
        adjustDottedLine(isLastInProgram);
        adjustJumpToTrackStartBtn(track, station);
        bindTitle(track);
        bindArtist(track);
        bindTimeInfos(track);
        bindThumbnail(track, station);
        bindContentDescription(track);
    }

    private void adjustCardAppearance(Track track) {
        // Jumpable tracks and the current one get the card background; INVISIBLE hides it while it
        // keeps its space in the layout.
        if (track.isJumpable() || track.getState() == Track.State.PRESENT) {
            cardBackground.setVisibility(View.VISIBLE);
        } else {
            cardBackground.setVisibility(View.INVISIBLE);
        }
    }

    private void adjustTimeStateAppearance(Track track, Station station) {
        Resources resources = context.getResources();
        // FUTURE gets white text on the timeline color. PAST and LAST get a white background with
        // text in getTintColor's color. PRESENT gets white text on the station link color when
        // active, otherwise on the timeline color.
        switch(track.getState()) {
            case FUTURE:
                timeTextView.setBackgroundColor(resources.getColor(R.color.radioTimeline));
                timeTextView.setTextColor(resources.getColor(R.color.white));
                break;
            case PAST:
            case LAST:
                timeTextView.setBackgroundColor(resources.getColor(R.color.white));
                timeTextView.setTextColor(getTintColor(track, station));
                break;
            case PRESENT:
                if (track.isActive()) {
                    timeTextView.setBackgroundColor(resources.getColor(station.getLinkColor()));
                } else {
                    timeTextView.setBackgroundColor(resources.getColor(R.color.radioTimeline));
                }
                timeTextView.setTextColor(resources.getColor(R.color.white));
                break;
        }
    }

    private void adjustPlayAnimation(Track track, Station station, boolean isStreamPlaying) {
        adjustPlayAnimationBehavior(track, isStreamPlaying);
        adjustPlayAnimationTintColor(station);
    }

    private void adjustPlayAnimationBehavior(Track track, boolean isStreamPlaying) {
        // Only an active track shows the animation, and it runs only while the stream plays; every
        // other case pauses it and inactive tracks also set it GONE.
        if (track.isActive()) {
            if (playAnimation.getVisibility() == View.GONE) {
                playAnimation.setVisibility(View.VISIBLE);
            }

            if (isStreamPlaying) {
                resumePlayingAnimation();
            } else {
                pausePlayingAnimation();
            }
        } else if (!track.isActive()) {
            if (playAnimation.getVisibility() == View.VISIBLE) {
                playAnimation.setVisibility(View.GONE);
            }

            pausePlayingAnimation();
        }
    }

    private void adjustPlayAnimationTintColor(Station station) {
        final int color = context.getResources().getColor(station.getLinkColor());
        // Comparing with the cached color avoids adding another value callback on every rebind; a
        // new one is added only when the station link color differs, e.g. after the holder is
        // reused for another station.
        if (currentPlayingAnimationColor == null || !currentPlayingAnimationColor.equals(color)) {
            // to use color dynamically at runtime
            playAnimation.addValueCallback(new KeyPath("**", "Wellenfarbe"),
                    LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
                        @Override
                        public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                            // SRC_ATOP draws the color only where the layer already has pixels, so
                            // the wave shape stays and only its color changes.
                            return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        }
                    });

            currentPlayingAnimationColor = color;
        }
    }

    private void resumePlayingAnimation() {
        // Returns early when the animation is already marked running, so repeated binds of an
        // active track while the stream plays post nothing.
        if (isPlayingAnimationActive) {
            return;
        }

        // Queues the Lottie call on the main thread's message queue, so it runs on the UI thread
        // after the current task finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playAnimation.resumeAnimation();
                isPlayingAnimationActive = true;
            }
        });
    }

    private void pausePlayingAnimation() {
        // On a new holder the flag starts false, so a pause does nothing until a resume has
        // actually run.
        if (!isPlayingAnimationActive) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playAnimation.pauseAnimation();
                isPlayingAnimationActive = false;
            }
        });
    }

    /**
     * Active tracks use the station link color, all others the timeline color; the time text, dot,
     * connection line and thumbnail border all use this, so they match.
     */
    private int getTintColor(Track track, Station station) {
        Resources resources = context.getResources();
        if (track.isActive()) {
            return resources.getColor(station.getLinkColor());
        } else {
            return resources.getColor(R.color.radioTimeline);
        }
    }

    private void adjustHighlightIndicators(Track track, Station station) {
        // Active tracks get a dot scaled by 1.3 and a 2 dp connection line, others scale 1 and 1
        // dp. Both branches set all three values, so a recycled holder never keeps the previous
        // highlight.
        if (track.isActive()) {
            timelineDot.setScaleX(1.3f);
            timelineDot.setScaleY(1.3f);
            timeDotConnectionLine.getLayoutParams().height = dpPixelUtil.dpToPx(2);
        } else {
            timelineDot.setScaleX(1f);
            timelineDot.setScaleY(1f);
            timeDotConnectionLine.getLayoutParams().height = dpPixelUtil.dpToPx(1);
        }
        final int tintColor = getTintColor(track, station);
        timelineDotBackground.setBackgroundColor(tintColor);
        timeDotConnectionLine.setBackgroundColor(tintColor);
        thumbnail.setBorderColor(tintColor);
    }

    private void adjustDottedLine(boolean isLastInProgram) {
        // The ConstraintSet is cloned and applied only when the mode changes. The last item in a
        // program gets a dotted line at half the parent height, others full height.
        if (isLastItemShowMode != isLastInProgram) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            if (isLastInProgram) {
                constraintSet.constrainPercentHeight(R.id.dottedLine, 0.5f);
            } else {
                constraintSet.constrainPercentHeight(R.id.dottedLine, 1f);
            }
            constraintSet.applyTo(constraintLayout);
            isLastItemShowMode = isLastInProgram;
        }
    }

    private void adjustJumpToTrackStartBtn(Track track, Station station) {
        // For example, a PRESENT, jumpable EPG track on any station other than HRINFO stays GONE,
        // and a PAST track never shows the button.
        if (track.getState() == Track.State.PRESENT && track.isJumpable() && (track.getType() != Track.Type.EPG || station.getId() == Station.StationID.HRINFO)) {
            // EPG is allowed on HRINFO
            jumpToTrackStart.setVisibility(View.VISIBLE);
        } else {
            jumpToTrackStart.setVisibility(View.GONE);
        }
    }

    private void bindTitle(Track track) {
        titleTextView.setText(track.getTitle());
    }

    private void bindArtist(Track track) {
        final String artistStr = track.getArtistDisplayString();
        // A null or empty artist string hides the view. setText still runs in both cases, so a
        // recycled holder does not keep the previous artist.
        if (artistStr == null || artistStr.isEmpty()) {
            artistTextView.setVisibility(View.GONE);
        } else {
            artistTextView.setVisibility(View.VISIBLE);
        }

        artistTextView.setText(artistStr);
    }

    private void bindTimeInfos(Track track) {
        // FUTURE, LAST and PRESENT get fixed labels. PAST shows the start as hours and minutes,
        // with getStart passed to new Date as milliseconds since the epoch. Any other state leaves
        // the previous text in place.
        switch(track.getState()) {
            case FUTURE:
                timeTextView.setText("danach");
                break;
            case PAST:
                timeTextView.setText(DateUtil.formatDate(new Date(track.getStart()), "HH:mm"));
                break;
            case LAST:
                timeTextView.setText("vorher");
                break;
            case PRESENT:
                timeTextView.setText("LIVE");
                break;
            default:
                break;
        }
    }

    private void bindThumbnail(Track track, Station station) {
        // The station link color goes on as the thumbnail background, then the thumbnail view
        // receives the track and station to load its image.
        thumbnail.setBackgroundColor(context.getResources().getColor(station.getLinkColor()));
        thumbnail.loadThumbnailByMeansOf(track, station);
    }

    private void bindContentDescription(Track track) {
        // Gives accessibility services a label for the jump-to-start button that names the bound
        // track.
        jumpToTrackStart.setContentDescription(track.getTitle() + " von Anfang an hören");
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null turns off both click paths.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callbacks for the two tap targets; each receives the track bound at the time of the tap.
     */
    public interface OnClickListener {
        void onJumpToStartClick(Track track);
        void onTrackClick(Track track);
    }

}
