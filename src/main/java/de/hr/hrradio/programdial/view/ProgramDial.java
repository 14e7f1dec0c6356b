/*
 * Draws a circular station dial at the bottom of the screen, with one mini player view per station
 * laid over it, and turns touches into opening, turning and closing the dial. A tap or the start
 * of a drag moves the dial from CLOSED through IN_TRANSITION to OPENED. Dragging changes a center
 * angle in ProgramDialMathUtil, which places every player view, and the station nearest the center
 * gets focus; lifting the finger closes the dial and switches playback to that station. The
 * gesture handlers, the delayed-close thread and the animation callbacks share the touch state,
 * the dial state and the time it last changed. A global layout listener redoes height and geometry
 * whenever the width changes, and releaseRessources undoes the registrations.
 */
package de.hr.hrradio.programdial.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlaybackStateUtil;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.AnimationUtil;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramDial extends FrameLayout {

    /**
     * Where the current gesture went down, in view pixels; set on every ACTION_DOWN and used by
     * detectGesture to measure how far a move has travelled.
     */
    private Point lastTouchDownLocation;
    /**
     * Angle of the previous move event around the dial center; null until the first move of a
     * turn, so that move only records an angle and turns nothing.
     */
    private Double lastTouchAngle;
    /**
     * Angle the user has turned the dial in total since it was last closed, summed from per-event
     * differences; resetTouchState sets it back to 0.
     */
    private double touchAngleAdjustment = 0;
    /**
     * Becomes true once a gesture leaves the tap threshold; from then on the gesture is a drag,
     * not a tap, and onInterceptTouchEvent takes it from the child views.
     */
    private boolean userMovedViaTouchGesture = false;

    /**
     * Degrees between neighbouring stations on the dial, used to turn a station's index distance
     * from the selected station into an angle.
     */
    public static double ANGLE_GAP = 15;
    public static int TRANSITION_DURATION_OPEN = 200;
    public static int TRANSITION_DURATION_CLOSE = 300;
    /**
     * Compared directly with raw pixel differences of touch coordinates, not converted from dp.
     */
    public static int TAP_TRESHOLD = 30;
    /**
     * Milliseconds after the last dial state change within which lifting the finger postpones the
     * close instead of closing at once.
     */
    public static int CLOSE_WITH_DELAY_TIME_DIFF_TRESHOLD = 100;

    /**
     * Time of the last setDialState call; compared with CLOSE_WITH_DELAY_TIME_DIFF_TRESHOLD on
     * finger lift.
     */
    private Long dialStateChangeTimestamp;

    private ProgramDialMathUtil programDialMathUtil;

    private ProgramDialBackground programDialBackground;

    private ProgramDialBar programDialBar;

    /**
     * Built in the order of the station manager's station list, so an index into this list is also
     * a station index, which selectStation and moveStationToCenter rely on.
     */
    private final List<MiniPlayerView> miniPlayerViews = new ArrayList<>();

    /**
     * Index of the station currently under the center while turning; a change of this value is
     * what triggers the highlight, bar update and haptic tick.
     */
    private Integer stationIndexInUserFocus;

    private AudioPlaybackController audioPlaybackController;

    /**
     * Created on the thread that builds the view, so posts made through it from the delay thread
     * run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Sleeping thread that closes the dial after a delay; interrupting it before it wakes cancels
     * the close.
     */
    private Thread closeDialDelayThread;

    private AudioPlaybackController.AudioPlaybackListener audioPlaybackListener;

    private PlayerStateTextView playerStateTextView;

    private boolean reducedModeIsActive = false;

    private State dialState = State.CLOSED;

    /**
     * Width at the last geometry update, so the layout listener only reacts to real width changes.
     */
    private Integer lastViewWidth;

    private ProgramDialListener programDialListener;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    public enum State {
        OPENED,
        IN_TRANSITION,
        CLOSED
    }

    /**
     * The controller is assigned before init() because init() registers a listener on it and
     * builds player views with it, unless reduced mode is active. Inflated from a layout, the
     * dial takes the controller that the application holds.
     */
    public ProgramDial(Context context, AudioPlaybackController audioPlaybackController) {
        super(context);

        this.audioPlaybackController = audioPlaybackController;
        init();
    }

    public ProgramDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.audioPlaybackController = ((MyApplication) context.getApplicationContext()).getAudioPlaybackController();
        init();
    }

    public ProgramDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.audioPlaybackController = ((MyApplication) context.getApplicationContext()).getAudioPlaybackController();
        init();
    }

    public ProgramDial(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.audioPlaybackController = ((MyApplication) context.getApplicationContext()).getAudioPlaybackController();
        init();
    }

    /**
     * The math util comes before the views because rerender and later layout read its geometry,
     * and the views come before the playback listener because that listener writes to
     * playerStateTextView.
     */
    private void init() {
        this.reducedModeIsActive = TabletSupportUtil.reducedModeIsActive(getContext());

        Log.d("ProgramDial", " --> tabletModeIsActive: " + this.reducedModeIsActive + ", dp width: " + getDensityPixelWidth());

        initProgramDialMathUtil();

        initViews();

        if (!this.reducedModeIsActive) {
            initAudioPlaybackControllerListener();
        }

        this.rerender();

        this.onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Changing the height and child layout params causes another layout pass;
                // comparing with the stored width keeps that pass from redoing the work again and
                // again.
                if (ProgramDial.this.lastViewWidth == null || ProgramDial.this.getWidth() != ProgramDial.this.lastViewWidth) {
                    getLayoutParams().height = calcHeight();
                    programDialMathUtil.initGeometricProperties();
                    ProgramDial.this.rerender();
                    ProgramDial.this.lastViewWidth = ProgramDial.this.getWidth();
                }
            }
        };

        getViewTreeObserver().addOnGlobalLayoutListener(this.onGlobalLayoutListener);
    }

    /**
     * Half the view width plus dpToPx(20), but never less than dpToPx(200); outside an Activity
     * context the minimum always applies. Example: width 1080, with dpToPx(20) giving 60 and
     * dpToPx(200) giving 600, yields max(540 + 60, 600) = 600.
     */
    private int calcHeight() {
        int h = 0;
        if (this.getContext() instanceof Activity) {
            h = this.getWidth() / 2 + DpPixelUtil.dpToPx(20);
        }

        return Math.max(h, DpPixelUtil.dpToPx(200));
    }

    /**
     * Only the player state callback is used; it mirrors the playback state, live offset and live
     * flag into the text view under the dial.
     */
    private void initAudioPlaybackControllerListener() {
        this.audioPlaybackListener = new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State state, long offsetToLive, boolean sourceIsLive) {
                ProgramDial.this.playerStateTextView.setPlayerState(state, offsetToLive, sourceIsLive);
            }

            @Override
            public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {

            }

            @Override
            public void backToLive() {

            }
        };

        this.audioPlaybackController.addListener(this.audioPlaybackListener);
    }

    private void initViews() {
        initGradientBackground();
        initDialBackground();
        initMiniPlayerViews();
        initProgramDialBar();
        initTimeStateTextView();
    }

    private void initProgramDialMathUtil() {
        this.programDialMathUtil = new ProgramDialMathUtil(getContext(), this);
    }

    /**
     * A bottom-aligned strip 80 dp tall, a 40 dp gradient over a 40 dp solid white block, added
     * first so every later child draws on top of it.
     */
    private void initGradientBackground() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams relativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.gravity = Gravity.BOTTOM;
        linearLayout.setLayoutParams(relativeLayoutParams);

        View gradientView = new View(getContext());
        gradientView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpPixelUtil.dpToPx(40)));
        gradientView.setBackground(getResources().getDrawable(R.drawable.bg_program_dial_gradient));
        linearLayout.addView(gradientView);

        View colorView = new View(getContext());
        colorView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpPixelUtil.dpToPx(40)));
        colorView.setBackgroundColor(getResources().getColor(R.color.white));
        linearLayout.addView(colorView);

        this.addView(linearLayout);
    }

    private void initDialBackground() {
        this.programDialBackground = new ProgramDialBackground(getContext());
        this.addView(this.programDialBackground, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LayoutParams) this.programDialBackground.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
    }

    private void initMiniPlayerViews() {
        // The view of the selected station starts as the mini player and all others as siblings,
        // matching the closed dial.
        for (final Station station : RadioStationManager.getInstance().getStations()) {
            final MiniPlayerView miniPlayerView = this.createMiniPlayerView(station);

            if (station == RadioStationManager.getInstance().getSelectedStation()) {
                miniPlayerView.showAsMiniPlayer();
            } else {
                miniPlayerView.showAsSibling();
            }

            miniPlayerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the mini player is handed to the listener, while a click on any
                    // sibling opens the dial with the automatic close.
                    if (miniPlayerView.getState() == MiniPlayerView.State.MINI) {
                        ProgramDial.this.programDialListener.miniPlayerClicked();
                    } else {
                        ProgramDial.this.openDial(true);
                    }
                }
            });

            this.addView(miniPlayerView);
            this.miniPlayerViews.add(miniPlayerView);

            this.showProgramSelector();
        }
    }

    /**
     * Reduced mode builds a selector view without the playback controller, and normal mode builds
     * a full player bound to it. The layout params start at 0 by 0 with bottom gravity because
     * updatePlayerPositions later sets size and margins, with the bottom margin measured from the
     * bottom edge.
     */
    private MiniPlayerView createMiniPlayerView(Station station) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Log.d("DP", "dp: " + (metrics.widthPixels / metrics.density));

        MiniPlayerView miniPlayerView;

        if (this.reducedModeIsActive) {
            miniPlayerView = new ProgramSelectorView(getContext(), station);
        } else {
            miniPlayerView = new PlayerView(getContext(), station, this.audioPlaybackController);
        }

        miniPlayerView.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(0, 0);
        layoutParams.gravity = Gravity.BOTTOM;
        miniPlayerView.setLayoutParams(layoutParams);

        miniPlayerView.getStationLogo().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgramDial.this.openDial(true);
            }
        });

        return miniPlayerView;
    }


    private void initProgramDialBar() {
        this.programDialBar = new ProgramDialBar(getContext());
        // Hidden at first and shown only by the fade-in in openDial.
        this.programDialBar.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        this.programDialBar.setLayoutParams(layoutParams);

        this.addView(this.programDialBar);
    }

    private void initTimeStateTextView() {
        this.playerStateTextView = new PlayerStateTextView(getContext());

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpPixelUtil.dpToPx(20));
        layoutParams.gravity = Gravity.BOTTOM;

        this.addView(playerStateTextView, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tablet mode should only react to tabbar clicks
        if (this.reducedModeIsActive && this.dialState == State.CLOSED && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }

        // Only consider gestures for the lower part of the ProgramDial
        if (event.getY() < getHeight() - DpPixelUtil.dpToPx(60) && this.dialState == State.CLOSED) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return false;
            }
        }

        detectGesture(event);
        this.handleTouchEvent(event);

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once the gesture counts as a drag takes the rest of it away from the
        // child player views, which get a cancel; until then they still get their clicks.
        detectGesture(ev);

        // this prevents touch event sequences being forwarded too early, but still allows clicks
        return this.userMovedViaTouchGesture;
    }

    /**
     * Example: down at (100, 500), a move to (120, 470) gives diffX -20 and diffY 30, neither
     * above 30, so it is still a tap; a move to (100, 469) gives diffY 31 and marks a drag.
     */
    private void detectGesture(MotionEvent event) {
        // Save initial coordinates for gesture analysis
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastTouchDownLocation = new Point((int) event.getX(), (int) event.getY());
            this.userMovedViaTouchGesture = false;
            this.lastTouchAngle = null;
        }

        // User has moved ProgramDial for Station discovery
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int diffX = (int) (this.lastTouchDownLocation.x - event.getX());
            int diffY = (int) (this.lastTouchDownLocation.y - event.getY());
            if (Math.abs(diffX) > TAP_TRESHOLD || Math.abs(diffY) > TAP_TRESHOLD) {
                // the user moved beyond the tap threshold, we assume he wants to discover stations
                this.userMovedViaTouchGesture = true;
            }
        }
    }

    private boolean handleTouchEvent(MotionEvent event) {

        // Simple Tap (= no Swipe or Drag) should open the ProgramDial
        if (event.getAction() == MotionEvent.ACTION_UP && !this.userMovedViaTouchGesture) {
            this.handleTapGesture();
        } else if (this.userMovedViaTouchGesture) {
            this.handleMoveGesture(event);
        }

        return true;
    }

    private void handleTapGesture() {
        // We consider a click a user interaction that should open the ProgramDial
        openDial(true);
    }

    private void handleMoveGesture(MotionEvent event) {
        // Any drag cancels a pending delayed close, so the dial stays open while the user turns
        // it.
        this.cancelAllDelayedTransformation();

        // The ProgramDial is currently closed
        if (this.dialState == State.CLOSED) {
            // We only use touches on the ProgramDial for station discovery
            // when the ProgramDial is in an opened state
            openDial(false);
            return;
        }

        // The User raised his finger
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // we assume the User is finished discovering stations
            // so we close the ProgramDial and select the targeted station
            // if the user finished his gesture within a certain time timeout
            // we don't close the ProgramDial yet, but postpone it for a certain time
            boolean closeAfterDelay = false;
            // If the state changed less than 100 ms ago, the close is postponed by 2 seconds.
            // Example: the open animation ends at t and the finger lifts at t + 60 ms, so the
            // close is delayed; lifting at t + 500 ms closes at once.
            if (this.dialState == State.OPENED || this.dialState == State.IN_TRANSITION) {
                closeAfterDelay = System.currentTimeMillis() - this.dialStateChangeTimestamp < CLOSE_WITH_DELAY_TIME_DIFF_TRESHOLD;
            }
            closeDial(closeAfterDelay);
        } else {
            // when in an opened state the user is probably discovering stations
            if (this.dialState == State.OPENED || this.dialState == State.IN_TRANSITION) {
                turnDial(event);
            }
        }
    }

    /**
     * The change is previous angle minus current angle, added to the running total to pick the
     * station under the center and the leftover offset to its snap point. Example: previous angle
     * 100, current 95 and total 10 query the math util with 15, and 15 becomes the new total. The
     * total is only kept when the query gives an index.
     */
    private void turnDial(MotionEvent event) {
        // the user is discovering stations
        double eventAngle = this.programDialMathUtil.calculateAngleRelativeToCircleCenter(event.getX(), event.getY());
        if (this.lastTouchAngle != null) {
            double diff = this.lastTouchAngle - eventAngle;

            Integer calculatedStationIndex = this.programDialMathUtil.calculateStationIndexForAngleMovement(this.touchAngleAdjustment + diff);
            if (calculatedStationIndex != null) {
                // TODO: lastangle darf nicht überschrieben werden, d.h. x von 350° darf nicht direkt 9° sein, muss 369° sein
                double angleOffsetToSnapPoint = this.programDialMathUtil.calculateAngleOffsetToSnapPoint(this.touchAngleAdjustment + diff);
                this.moveStationToCenter(calculatedStationIndex, angleOffsetToSnapPoint);
                this.touchAngleAdjustment += diff;
            }
        }
        lastTouchAngle = eventAngle;
    }

    private void resetPlayerViewsToSiblings() {
        for (MiniPlayerView miniPlayerView : miniPlayerViews) {
            miniPlayerView.showAsSibling();
        }
    }

    /**
     * Does nothing while already opened or opening. With the flag set it also schedules the
     * delayed close, so an open from a tap closes again by itself after 2 seconds unless a drag
     * cancels it.
     */
    private void openDial(boolean closeAfterTimeoutIfNotInteracedvated) {
        if (this.dialState == State.OPENED || this.dialState == State.IN_TRANSITION) {
            return;
        }

        this.setDialState(State.IN_TRANSITION);

        // Slides the circle back from its closed offset to 0 while the bar fades in, and marks the
        // selected station as the highlighted sibling.
        AnimationUtil.moveView(this.programDialBackground, 0, 0, TRANSITION_DURATION_OPEN, false, null);
        AnimationUtil.fadeIn(this.programDialBar, TRANSITION_DURATION_OPEN, TRANSITION_DURATION_OPEN);
        this.updateProgramDialBar(RadioStationManager.getInstance().getSelectedStation().getId());
        for (MiniPlayerView miniPlayerView : this.miniPlayerViews) {
            if (miniPlayerView.getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                miniPlayerView.hideProgramSelectorIcon();
                miniPlayerView.showAsSelectedSibling();
            } else {
                miniPlayerView.showAsSibling();
            }
        }

        new PlayerViewsAnimator(this.miniPlayerViews, this.programDialMathUtil, State.OPENED, TRANSITION_DURATION_OPEN, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ProgramDial.this.setDialState(State.OPENED);

                // Positions are only switched to dial placement once the state is OPENED, because
                // updatePlayerPositions picks the layout by state.
                ProgramDial.this.updatePlayerPositions();
            }
        }).start();

        if (closeAfterTimeoutIfNotInteracedvated) {
            this.closeDial(true);
        }

        this.playerStateTextView.setVisibility(INVISIBLE);
    }

    /**
     * The delay thread sleeps 2 seconds and then posts the close to the UI thread; an interrupt
     * during the sleep ends it without posting.
     */
    private void closeDial(boolean afterShortDelay) {

        if (!afterShortDelay) {
            this.closeDial();
            return;
        }

        this.closeDialDelayThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 2);
                    ProgramDial.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgramDial.this.closeDial();
                        }
                    });

                } catch (InterruptedException e) {
                }
            }
        };

        this.closeDialDelayThread.start();
    }

    private void closeDial() {
        // A close requested during an animation is pushed back by another 2 seconds rather than
        // interrupting the running transition.
        if (dialState == State.IN_TRANSITION) {
            closeDial(true);
            return;
        }

        // Picks the station for the total turned angle before resetTouchState clears it; a null
        // index or the already selected station leaves playback unchanged.
        this.selectStation(this.programDialMathUtil.calculateStationIndexForAngleMovement(this.touchAngleAdjustment));

        this.setDialState(State.IN_TRANSITION);
        this.resetTouchState();

        AnimationUtil.moveView(this.programDialBackground, 0, (int) this.programDialMathUtil.getDistanceToTabbar(), TRANSITION_DURATION_CLOSE, false, null);
        AnimationUtil.fadeOut(this.programDialBar, TRANSITION_DURATION_CLOSE);
        for (MiniPlayerView miniPlayerView : this.miniPlayerViews) {
            if (miniPlayerView.getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                // The cast only happens outside reduced mode, where every view was built as a
                // PlayerView.
                if (!this.reducedModeIsActive) {
                    ((PlayerView)miniPlayerView).hidePlayPauseIcon();
                }
                miniPlayerView.showAsMiniPlayer();
            } else {
                miniPlayerView.showAsSibling();
            }
        }

        new PlayerViewsAnimator(this.miniPlayerViews, this.programDialMathUtil, State.CLOSED, TRANSITION_DURATION_CLOSE, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ProgramDial.this.setDialState(State.CLOSED);
                // Overwrites the time set by setDialState one line above with the same moment, and
                // so starts the 100 ms window from the end of the close.
                ProgramDial.this.dialStateChangeTimestamp = System.currentTimeMillis();

                ProgramDial.this.showProgramSelector();
                ProgramDial.this.updatePlayerPositions();

                for (MiniPlayerView miniPlayerView : ProgramDial.this.miniPlayerViews) {
                    if (miniPlayerView.getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                        if (!ProgramDial.this.reducedModeIsActive) {
                            ((PlayerView)miniPlayerView).showPlayPauseIcon();
                        }
                    }
                }
            }
        }).start();

        this.playerStateTextView.setVisibility(VISIBLE);
    }

    private void showProgramSelector() {
        for (MiniPlayerView miniPlayerView : this.miniPlayerViews) {
            if (miniPlayerView.getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                miniPlayerView.showProgramSelectorIcon();
            }
        }
    }

    /**
     * Interrupting only helps while the thread sleeps; a close it has already posted is removed
     * only by releaseRessources.
     */
    private void cancelAllDelayedTransformation() {
        if (this.closeDialDelayThread != null) {
            this.closeDialDelayThread.interrupt();
            this.closeDialDelayThread = null;
        }
    }

    private void resetTouchState() {
        this.userMovedViaTouchGesture = false;
        this.lastTouchAngle = null;
        this.touchAngleAdjustment = 0;
        this.programDialMathUtil.resetCenterAngle();
    }

    /**
     * Puts the dial in its closed position: the circle shifted down by the distance to the tab bar
     * and the bar 15 dp above that distance.
     */
    private void rerender() {
        this.programDialBackground.setTranslationY((float) this.programDialMathUtil.getDistanceToTabbar());

        ((LayoutParams) this.programDialBar.getLayoutParams()).bottomMargin = ((int) this.programDialMathUtil.getDistanceToTabbar() + DpPixelUtil.dpToPx(15));

        this.updatePlayerPositions();
    }

    /**
     * Uses dial placement when OPENED and bottom-line placement in every other state, with
     * Bounds.x as left margin and Bounds.y as bottom margin. In reduced mode while closed each
     * view becomes a square of the bounds height centered over the circle view; example: circle
     * view width 800 and height 100 give a 100 by 100 view at left margin 350.
     */
    private void updatePlayerPositions() {
        for (MiniPlayerView miniPlayerView : this.miniPlayerViews) {
            FrameLayout.LayoutParams params = (LayoutParams) miniPlayerView.getLayoutParams();

            Bounds pos;
            if (dialState == State.OPENED) {
                pos = this.programDialMathUtil.calculatePlayerPositionOnProgramDial(miniPlayerView.getStation());
            } else {
                pos = this.programDialMathUtil.calculatePlayerPositionOnBottomLine(miniPlayerView.getStation());
            }
            params.leftMargin = pos.x;
            params.bottomMargin = pos.y;
            params.width = pos.width;
            params.height = pos.height;

            if (this.reducedModeIsActive && this.dialState == State.CLOSED) {
                params.width = pos.height;
                params.height = pos.height;
                params.leftMargin = this.programDialBackground.getWidth()/2 - params.width/2;
            }

            miniPlayerView.setLayoutParams(params);
        }
    }

    /**
     * Sets the center angle to 90 plus 15 degrees per index step from the selected station plus
     * the snap offset. Example: two stations away with offset 3 gives 90 + 30 + 3 = 123.
     */
    private void moveStationToCenter(int stationIndex, double offsetAngle) {
        int differenceToSelectedStation = RadioStationManager.getInstance().getDifferenceToSelectedStation(stationIndex);

        // the angle of the station that should be displayed in the center
        double diffOffset = 90 + ANGLE_GAP * differenceToSelectedStation;

        this.programDialMathUtil.setCenterAngle(diffOffset + offsetAngle);
        this.updatePlayerPositions();

        // The highlight, bar text and haptic tick only happen when the focused station changes,
        // not on every move event.
        if (this.stationIndexInUserFocus == null || this.stationIndexInUserFocus != stationIndex) {

            this.resetPlayerViewsToSiblings();
            this.miniPlayerViews.get(stationIndex).showAsSelectedSibling();
            this.updateProgramDialBar(RadioStationManager.getInstance().getStations().get(stationIndex).getId());

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            final boolean isHapticFeedbackActivated = prefs.getBoolean("hapticFeedback", true);

            if (isHapticFeedbackActivated) {
                // Runs when the app preference is on, which it is by default, and the flag makes
                // it vibrate regardless of the system haptic setting.
                this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }

            this.stationIndexInUserFocus = stationIndex;
        }
    }

    /**
     * Reads the grouped track data from the media controller's current playback state; if the
     * controller, the state or the extracted data is null the bar keeps its old text.
     */
    private void updateProgramDialBar(Station.StationID stationId) {
        StationGroupedTracks stationTracksGroup = null;

        MediaControllerCompat mediaController = this.audioPlaybackController.getAudioServiceUiConnector().getMediaController();
        if (mediaController != null) {
            PlaybackStateCompat playbackStateCompat = mediaController.getPlaybackState();
            if (playbackStateCompat != null) {
                stationTracksGroup = PlaybackStateUtil.extractStationGroupedTracks(playbackStateCompat);
                if (stationTracksGroup != null) {
                    this.programDialBar.updateBarText(stationTracksGroup.getTimeGroupedTracks(stationId));
                }
            }
        }
    }


    private Float getDensityPixelWidth() {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /**
     * Does nothing for a null index or for the station already selected; otherwise switches
     * playback to the station of the view at that index.
     */
    public void selectStation(Integer stationIndex) {
        int selectedStationIndex = RadioStationManager.getInstance().getSelectedStationIndex();
        if (stationIndex != null && (selectedStationIndex != stationIndex)) {
            Station station = this.miniPlayerViews.get(stationIndex).getStation();
            this.audioPlaybackController.switchTo(station);
        }
    }

    public void setProgramDialListener(ProgramDialListener programDialListener) {
        this.programDialListener = programDialListener;
    }

    /**
     * Also records the change time that the close-with-delay check compares against, and notifies
     * the listener if one is set.
     */
    public void setDialState(State dialState) {
        this.dialState = dialState;
        this.dialStateChangeTimestamp = System.currentTimeMillis();

        if (this.programDialListener != null) {
            this.programDialListener.dialStateChanged(dialState);
        }
    }

    /**
     * Undoes the layout listener and the playback listener, cancels any delayed close including
     * one already posted to the handler, and releases each player view.
     */
    public void releaseRessources() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this.onGlobalLayoutListener);

        this.cancelAllDelayedTransformation();
        this.handler.removeCallbacksAndMessages(null);

        if (audioPlaybackListener != null) {
            this.audioPlaybackController.removeListener(this.audioPlaybackListener);
        }

        for (MiniPlayerView miniPlayerView : miniPlayerViews) {
            miniPlayerView.releaseRessources();
        }
    }


    class ProgramDialBackground extends View {

        private final Paint paint = new Paint();

        public ProgramDialBackground(Context context) {
            super(context);

        }

        /**
         * Moves the canvas origin to the circle center before drawing. Horizontally, if the
         * diameter equals twice the radius, the offset reduces to half the view width. Vertically
         * the center lies radius minus distanceToTabbar below the bottom edge, so the circle top
         * sits at height minus distance; example: height 600, radius 500 and distance 100 give
         * center y 1000 and top 500.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float radius = ProgramDial.this.programDialMathUtil.getRadius();

            float translationX = radius -(ProgramDial.this.programDialMathUtil.getProgramDialDiameter() - getWidth()) / 2;
            float translationY = (float)(getHeight() + (radius - ProgramDial.this.programDialMathUtil.getDistanceToTabbar()));


            canvas.translate(translationX, translationY);

            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(getContext().getResources().getColor(R.color.programDialBackground));
            canvas.drawCircle(0,0, radius, this.paint);
        }
    }

    static class AngleRange {
        public double startAngle;
        public double endAngle;

        public AngleRange(double startAngle, double endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
        }

        /**
         * Both ends of the range count as inside.
         */
        public boolean isInRange(double input) {
            return this.startAngle <= input && input <= this.endAngle;
        }
    }

    /**
     * Position and size of a player view in pixels, where y is applied as a bottom margin rather
     * than a top offset.
     */
    static class Bounds {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
