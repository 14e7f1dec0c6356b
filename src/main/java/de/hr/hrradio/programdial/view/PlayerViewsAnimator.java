/*
 * Animates player tiles between their bottom-line and program-dial positions in one ValueAnimator
 * pass from 0 to 1. The constructor records each tile's current width and height as its start
 * size. Each frame recomputes both bounds per station through ProgramDialMathUtil and interpolates
 * position and size linearly by the animated fraction. It writes the result back as FrameLayout
 * margins and size through setLayoutParams, which also reshapes the tile's content. transitionTo
 * picks the direction: CLOSED moves from the dial to the bottom line, and any other value moves
 * the other way.
 */
package de.hr.hrradio.programdial.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerViewsAnimator {

    private List<MiniPlayerView> miniPlayerViews;
    private ProgramDialMathUtil programDialMathUtil;
    private ProgramDial.State transitionTo;
    /**
     * Filled once in the constructor, so start sizes are the tiles' sizes at construction time,
     * not at start.
     */
    private Map<MiniPlayerView, Size> initialPlayerViewSizes = new HashMap<>();
    private int animationDuration;
    private AnimatorListenerAdapter animatorListener;

    class Size {
        int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public PlayerViewsAnimator(List<MiniPlayerView> miniPlayerViews, ProgramDialMathUtil programDialMathUtil, ProgramDial.State transitionTo, int animationDuration, AnimatorListenerAdapter animatorListener) {
        this.miniPlayerViews = miniPlayerViews;
        this.programDialMathUtil = programDialMathUtil;
        this.animationDuration = animationDuration;
        this.animatorListener = animatorListener;
        this.transitionTo = transitionTo;

        initInitialPlayerViewSizes();
    }

    private void initInitialPlayerViewSizes() {
        for (MiniPlayerView playerView : miniPlayerViews) {
            initialPlayerViewSizes.put(playerView, new Size(playerView.getWidth(), playerView.getHeight()));
        }
    }

    /**
     * Bounds are recomputed for every tile in every frame rather than cached. The optional
     * listener is attached before start, so it receives start and end events. The duration is in
     * milliseconds.
     */
    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (MiniPlayerView playerView : miniPlayerViews) {
                    ProgramDial.Bounds position = programDialMathUtil.calculatePlayerPositionOnBottomLine(playerView.getStation());
                    ProgramDial.Bounds destination = programDialMathUtil.calculatePlayerPositionOnProgramDial(playerView.getStation());

                    float timeElapsed = (float) animation.getAnimatedValue();

                    // The cast requires the tiles to sit in a FrameLayout. The params object is
                    // edited and handed back, so MiniPlayerView.setLayoutParams resizes the logo,
                    // container and corner radius on each frame.
                    FrameLayout.LayoutParams animatedParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();

                    //position transition
                    Point transitionPosition = calculatePlayerViewTransitionPosition(position, destination, timeElapsed);
                    animatedParams.leftMargin = transitionPosition.x;
                    animatedParams.bottomMargin = transitionPosition.y;

                    //size transition
                    Size transitionSize = calculatePlayerViewTransitionSize(playerView, position, destination, timeElapsed);
                    animatedParams.width = transitionSize.width;
                    animatedParams.height = transitionSize.height;

                    playerView.setLayoutParams(animatedParams);
                }
            }
        });

        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.setDuration(animationDuration);
        animator.start();
    }

    private Point calculatePlayerViewTransitionPosition(ProgramDial.Bounds position, ProgramDial.Bounds destination, float timeElapsed) {
        if (transitionTo == ProgramDial.State.CLOSED) {
            return calculatePointOnRoute(new Point(destination.x, destination.y), new Point(position.x, position.y), timeElapsed);
        } else{
            return calculatePointOnRoute(new Point(position.x, position.y), new Point(destination.x, destination.y), timeElapsed);
        }
    }

    /**
     * The start size comes from the snapshot, while the end size comes from the target bounds. For
     * example, start 100x100 and end 300x60 at fraction 0.5 give 200x80, truncated toward zero.
     */
    private Size calculatePlayerViewTransitionSize(MiniPlayerView playerView, ProgramDial.Bounds position, ProgramDial.Bounds destination, float timeElapsed) {
        Size startSize = initialPlayerViewSizes.get(playerView);

        Size endSize;
        if(transitionTo == ProgramDial.State.CLOSED){
            endSize = new Size(position.width, position.height);
        } else {
            endSize = new Size(destination.width, destination.height);
        }

        int transitionWidth = (int) (startSize.width + ((endSize.width - startSize.width) * timeElapsed));
        int transitionHeight = (int) (startSize.height + ((endSize.height - startSize.height) * timeElapsed));

        return new Size(transitionWidth, transitionHeight);
    }



    /**
     * Calculates the position of a point on a route
     *
     * @param start   start of the route
     * @param end     end of the route
     * @param percent 0-1 - progress of point on route
     * @return the point at the given progress on the route
     */
    private Point calculatePointOnRoute(Point start, Point end, float percent) {
        // Linear blend of the two points. For example, start (0,100), end (200,300) and percent
        // 0.25 give (50,150); the casts drop fractional pixels.
        float x = (start.x * (1 - percent)) + (end.x * percent);
        float y = (start.y * (1 - percent)) + (end.y * percent);

        return new Point((int) x, (int) y);
    }
}
