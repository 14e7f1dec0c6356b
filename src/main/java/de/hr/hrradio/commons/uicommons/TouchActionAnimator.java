/*
 * Gives views a springy press effect driven by the touch events of one trigger view. On
 * ACTION_DOWN every animated view springs its X and Y scale toward the given factor; on ACTION_UP
 * or ACTION_CANCEL it springs back to 1. The two lists of running springs are shared state, and
 * each new press or release first cancels and empties both, so only one direction runs at a time.
 */
package de.hr.hrradio.commons.uicommons;

import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TouchActionAnimator {

    /**
     * Factors passed as scaleSizeInPercent: 0.95 shrinks a view to 95% of its size, 0.8 to 80%.
     */
    public static float SCALE_SIZE_CARD = 0.95f;
    public static float SCALE_SIZE_BUTTON = 0.8f;

    private View triggerView;
    private List<View> animationViews;
    private final float scaleSizeInPercent;

    public TouchActionAnimator(final View triggerView, final List<View> animationViews, final float scaleSizeInPercent) {
        this.triggerView = triggerView;
        this.animationViews = animationViews;
        this.scaleSizeInPercent = scaleSizeInPercent;
        init();
    }

    /**
     * The trigger view also serves as the only animated view.
     */
    public TouchActionAnimator(final View view, final float scaleSizeInPercent) {
        this(view, Collections.singletonList(view), scaleSizeInPercent);
    }

    private void init() {
        triggerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {

                // Views that are not clickable get no animation, so disabled controls do not look
                // pressed.
                if (!view.isClickable()) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTouchDownAnimation(animationViews);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startTouchUpAnimation(animationViews);
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs after the animation starts.
                return false;
            }
        });
    }

    /**
     * Springs that are currently running; they are filled when an animation starts and emptied by
     * the cancel methods.
     */
    private List<SpringAnimation> downAnimations = new ArrayList<>();
    private List<SpringAnimation> upAnimations = new ArrayList<>();

    /**
     * Cancels both directions first, so a press during an unfinished release starts from the
     * view's current scale rather than fighting the release springs.
     */
    private void startTouchDownAnimation(final List<View> views) {
        cancelAnimations();
        for (View view : views) {
            downAnimations.addAll(createTouchDownAnimations(view));
        }
        for (SpringAnimation animation : downAnimations) {
            animation.start();
        }
    }

    private List<SpringAnimation> createTouchDownAnimations(final View view) {
        // Low stiffness gives a slow, soft spring; both axes share the same target, so the view
        // keeps its aspect ratio while it shrinks.
        final SpringAnimation scaleXAnimation = new SpringAnimation(view, DynamicAnimation.SCALE_X, scaleSizeInPercent);
        final SpringAnimation scaleYAnimation = new SpringAnimation(view, DynamicAnimation.SCALE_Y, scaleSizeInPercent);
        scaleXAnimation.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
        scaleYAnimation.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);

        return Arrays.asList(scaleXAnimation, scaleYAnimation);
    }

    private void cancelTouchDownAnimation() {
        for (SpringAnimation animation : downAnimations) {
            animation.cancel();
        }
        downAnimations.clear();
    }

    private void startTouchUpAnimation(final List<View> views) {
        cancelAnimations();
        for (View view : views) {
            upAnimations.addAll(createTouchUpAnimation(view));
        }
        for (SpringAnimation animation : upAnimations) {
            animation.start();
        }
    }

    private List<SpringAnimation> createTouchUpAnimation(final View view) {
        // The target of 1f restores full size whatever factor the press used; a cancelled gesture
        // also ends here, so no view stays shrunk.
        final SpringAnimation scaleXAnimation = new SpringAnimation(view, DynamicAnimation.SCALE_X, 1f);
        final SpringAnimation scaleYAnimation = new SpringAnimation(view, DynamicAnimation.SCALE_Y, 1f);
        scaleXAnimation.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
        scaleYAnimation.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);

        return Arrays.asList(scaleXAnimation, scaleYAnimation);
    }

    private void cancelTouchUpAnimation() {
        for (SpringAnimation animation : upAnimations) {
            animation.cancel();
        }
        upAnimations.clear();
    }

    private void cancelAnimations() {
        cancelTouchDownAnimation();
        cancelTouchUpAnimation();
    }

}
