/*
 * Static helpers that show, hide, fade, reveal, resize, move and recolor views. The fade helpers
 * work through the view's ViewPropertyAnimator and set or clear its listener on each call. fadeOut
 * ends by setting the view GONE and restoring full alpha, and show cancels pending property
 * animations so an unfinished fade-out cannot hide the view afterwards. The size, height and color
 * helpers each drive a ValueAnimator that writes into layout params or the background on every
 * frame.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

public class AnimationUtil {
    public static void show(final View container) {
        show(Collections.singletonList(container));
    }

    public static void show(final List<View> containers) {
        for (View container : containers) {
            // Cancelling stops a running fadeOut before its end action can set the view GONE after
            // it has been shown.
            container.animate().cancel();
            container.setVisibility(View.VISIBLE);
            container.setAlpha(1);
        }
    }

    public static void hide(final View container) {
        hide(Collections.singletonList(container));
    }

    /**
     * Hides immediately without cancelling any running animation.
     */
    public static void hide(final List<View> containers) {
        for (View container : containers) {
            container.setVisibility(View.GONE);
        }
    }

    public static void fadeIn(final View container) {
        fadeIn(container, 500, 0);
    }

    public static void fadeIn(final View container, final int duration, final int startDelay) {
        fadeIn(Collections.singletonList(container), duration, startDelay);
    }

    /**
     * Each view starts at alpha 0 and VISIBLE, then fades to 1 over duration ms after startDelay
     * ms. With the defaults, that is 500 ms and no delay.
     */
    public static void fadeIn(final List<View> containers, final int duration, final int startDelay) {
        for (View container : containers) {
            clearFadeOutAnimation(container);
            container.setAlpha(0);
            container.setVisibility(View.VISIBLE);
            // setListener(null) drops any listener left on the view's shared animator by an
            // earlier fadeOut, so it does not fire again.
            container.animate().alpha(1).setDuration(duration).setStartDelay(startDelay).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
        }
    }


    public static ViewPropertyAnimator fadeOut(final View container) {
        return fadeOut(container, 500);
    }

    public static ViewPropertyAnimator fadeOut(final View container, final AnimatorListenerAdapter animatorListenerAdapter) {
        return fadeOut(container, 500, null, animatorListenerAdapter);
    }

    /**
     * duration is unboxed when passed to setDuration, so it must not be null; only startDelay may
     * be null.
     */
    public static ViewPropertyAnimator fadeOut(final View container, final Integer duration) {
        return fadeOut(container, duration, null);
    }

    public static ViewPropertyAnimator fadeOut(final View container, final Integer duration, final Integer startDelay) {
        return fadeOut(container, duration, startDelay, null);
    }

    public static void fadeOut(final List<View> containers, final int duration) {
        for (View container : containers) {
            fadeOut(container, duration, 0, null);
        }
    }

    /**
     * Fades alpha to 0 with an accelerating curve. The end action sets the view GONE and resets
     * alpha to 1, so a later plain VISIBLE shows the view fully opaque. The returned animator lets
     * callers chain or cancel it.
     */
    public static ViewPropertyAnimator fadeOut(final View container, final Integer duration, final Integer startDelay, final AnimatorListenerAdapter animatorListenerAdapter) {

        final ViewPropertyAnimator animator = container.animate()
                .alpha(0)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(View.GONE);
                        container.setAlpha(1f);
                    }
                });
        // Set on every call (null included) because the view's animator is shared and keeps the
        // last listener.
        animator.setListener(animatorListenerAdapter);

        // A null delay becomes 0, so a delay from an earlier call on this shared animator is not
        // reused.
        if (startDelay != null) {
            animator.setStartDelay(startDelay);
        } else {
            animator.setStartDelay(0);
        }
        animator.start();
        return animator;

    }


    /**
     * From API 21, reveals the view in a circle that starts 75dp left of its right edge at half
     * its height and grows to a radius equal to its width. For example, width 1080 px at density 3
     * gives a center x of 1080 - 225 = 855. Below 21 the view is just made visible.
     */
    public static void makeCircularRevealEffect(final View searchBar, final AnimatorListenerAdapter animatorListenerAdapter) {
        if (Build.VERSION.SDK_INT >= 21) {
            final Animator revealAnimation = ViewAnimationUtils.createCircularReveal(
                    searchBar,
                    searchBar.getWidth() - DpPixelUtil.dpToPx(75),
                    searchBar.getHeight() / 2,
                    0,
                    searchBar.getWidth());
            // The view must be visible while the reveal runs, so visibility is set before
            // starting.
            searchBar.setVisibility(View.VISIBLE);
            if (animatorListenerAdapter != null) {
                revealAnimation.addListener(animatorListenerAdapter);
            }

            revealAnimation.setDuration(350).start();
        } else {
            searchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Over a fixed 150 ms, writes each animated height into the layout params and requests layout.
     * The interpolator given to the set is applied to this single animator.
     */
    public static void animateHeight(final View view, final int from, final int to, TimeInterpolator ti) {
        ValueAnimator va = ValueAnimator.ofInt(from, to).setDuration(150);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value.intValue();
                view.requestLayout();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(va);
        animatorSet.setInterpolator(ti);
        animatorSet.start();
    }

    /**
     * Starts from the view's current width and height, which are 0 if the view has not been laid
     * out yet.
     */
    public static void animateSize(final View view, final int newWidth, final int newHeight, final TimeInterpolator interpolator, final int duration) {
        animateSize(view, view.getWidth(), newWidth, view.getHeight(), newHeight, interpolator, duration);
    }

    /**
     * Width and height animate together for the same duration. Each frame reapplies the layout
     * params so the new size is laid out. A null interpolator keeps the default curve.
     */
    public static void animateSize(final View view, final int startWidth, final int endWidth, int startHeight, int endHeight, final TimeInterpolator interpolator, final int duration) {
        final ValueAnimator va = ValueAnimator.ofInt(startHeight, (endHeight));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                view.getLayoutParams().height = val;
                view.setLayoutParams(view.getLayoutParams());
            }
        });

        final ValueAnimator animWidth = ValueAnimator.ofInt(startWidth, endWidth);
        animWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                view.getLayoutParams().width = val;
                view.setLayoutParams(view.getLayoutParams());
            }
        });

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animWidth, va);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public static void animateBackground(final View view, final int fromColor, final int toColor, final int duration) {
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(duration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Acts only on a legacy View Animation that has started but not ended. It clears that
     * animation and leaves the view GONE at full alpha, the same state fadeOut leaves. Property
     * animations are not affected.
     */
    public static void clearFadeOutAnimation(final View container) {

        if (container.getAnimation() != null && container.getAnimation().hasStarted() && ! container.getAnimation().hasEnded()) {

            container.clearAnimation();
            container.setAlpha(1f);
            container.setVisibility(View.GONE);

        }
    }

    /**
     * Translates the view by the offsets. When changeLayoutParams is true, the end listener moves
     * that offset into FrameLayout margins and resets translation, so the view stays where it
     * ended up. The params must be FrameLayout.LayoutParams.
     */
    public static void moveView(final View view, final int horizontalOffset, final int verticalOffset, final int duration, final TimeInterpolator interpolator, final boolean changeLayoutParams, final AnimatorListenerAdapter listener, final ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        final ViewPropertyAnimator animator = view.animate().translationX(horizontalOffset).translationY(verticalOffset).setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (animatorUpdateListener != null) {
            animator.setUpdateListener(animatorUpdateListener);
        }
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (changeLayoutParams) {
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // Moving right by 20 adds 20 to leftMargin; moving down by 30 subtracts 30
                    // from bottomMargin, because positive Y points down.
                    lp.leftMargin += horizontalOffset;
                    lp.bottomMargin -= verticalOffset;
                    view.setLayoutParams(lp);
                }
                // Only onAnimationEnd is forwarded to the caller's listener.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // The view's animator is shared, so detach the listeners from later animations
                animator.setUpdateListener(null);
                animator.setListener(null);
            }
        });
        animator.start();
    }

    public static void moveView(final View view, final int horizontalOffset, final int verticalOffset, final int duration, final boolean changeLayoutParams, final AnimatorListenerAdapter listener) {
        moveView(view, horizontalOffset, verticalOffset, duration, null, changeLayoutParams, listener, null);
    }

    /**
     * ArgbEvaluator blends alpha, red, green and blue separately between the two colors, and each
     * frame sets the blended color as the background.
     */
    public static void changeBackgroundColor(final View view, final int fromColor, final int toColor, final int duration) {
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(duration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

}
