/*
 * Shows, hides and fades views, and animates a view's height or background color. show and hide
 * change visibility at once, while fadeIn and fadeOut animate alpha through each view's
 * ViewPropertyAnimator; the overloads delegate to one full method per operation, with 500 ms as
 * the default fade duration. fadeOut ends by setting the view GONE and restoring alpha 1, so a
 * later VISIBLE brings it back opaque, and show cancels that animator first so a pending end
 * action cannot hide the view again.
 */
package de.hr.appcommonslibrary.view.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.Collections;
import java.util.List;

public class ViewVisibilityUtil {

    public static void show(View view) {
        show(Collections.singletonList(view));
    }

    public static void show(List<View> views) {
        for (View view : views) {
            // Animationen abbrechen (wichtig, falls view vorher ausgeblendet wurde)
            view.animate().cancel();

            // Instant ausführen
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0f);
        }
    }

    public static void hide(View view) {
        hide(Collections.singletonList(view));
    }

    public static void hide(List<View> views) {

        for (View view : views) {
            // Only visibility changes here; a fade still running keeps animating, and a fadeOut
            // end action still runs.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Views einblenden. Alpha wird von 0 auf 1 animiert.
     *
     * @param view - View
     */
    public static void fadeIn(View view) {
        fadeIn(view, 500);
    }

    public static void fadeIn(View view, int durationInMs) {
        fadeIn(Collections.singletonList(view), durationInMs);
    }

    public static void fadeIn(List<View> views, int durationInMs) {

        for (View view : views) {
            // Ggf. laufende Animation abbrechen
            clearFadeOutAnimation(view);

            // FadeIn beginnen
            view.setAlpha(0f);
            // Alpha goes to 0 before the view becomes visible, so no frame shows it at full
            // opacity.
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .alpha(1f)
                    .setDuration(durationInMs)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Views ausblenden. Unterläuft Hintergrundfarbe in Richtung Alpha=0.
     * FadeOut: Views per setVisibility(VISIBLE) wieder einblenden.
     *
     * @param view - View
     */
    public static ViewPropertyAnimator fadeOut(final View view) {
        return fadeOut(view, null);
    }

    public static ViewPropertyAnimator fadeOut(final View view, AnimatorListenerAdapter animatorListener) {
        return fadeOut(view, 500, null, animatorListener);
    }

    public static ViewPropertyAnimator fadeOut(final View view, Integer durationInMs, Integer startDelayInMs) {
        return fadeOut(view, durationInMs, startDelayInMs, null);
    }

    public static void fadeOut(List<View> views, int durationInMs) {
        for (View view : views) {
            fadeOut(view, durationInMs, 0, null);
        }
    }


    /**
     * Views ausblenden. Unterläuft Hintergrundfarbe in Richtung Alpha=0.
     * FadeOut: Views per setVisibility(VISIBLE) wieder einblenden.
     *
     * @param view           - View
     * @param durationInMs   - Dauer
     * @param animatorListenerAdapter - wird ggf. gesetzt
     */
    public static ViewPropertyAnimator fadeOut(final View view, Integer durationInMs, Integer startDelayInMs, AnimatorListenerAdapter animatorListenerAdapter) {
        // durationInMs is unboxed, so it must not be null; startDelayInMs may be null, which
        // leaves the animator's current delay.
        ViewPropertyAnimator animator = view.animate()
                .alpha(0f)
                .setDuration(durationInMs)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only when the fade ends normally, not when it is cancelled;
                        // resetting alpha to 1 lets a later VISIBLE show the view opaque.
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                });

        if (animatorListenerAdapter != null) {
            // view.animate() returns the same animator for the view, so a listener set here stays
            // on it for later animations until replaced.
            animator.setListener(animatorListenerAdapter);
        }

        if (startDelayInMs != null) {
            animator.setStartDelay(startDelayInMs);
        }

        animator.start();

        // Returned so callers can cancel it; cancelling skips the end action and leaves the view
        // visible at its current alpha.
        return animator;
    }

    /**
     * Höhe einer Komponente animiert verändern.
     *
     * @param view
     * @param initialHeight
     * @param finalHeight
     * @param interpolator
     */
    public static void animateHeight(final View view, int initialHeight, int finalHeight, TimeInterpolator interpolator) {

        // Animation erzeugen
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, finalHeight).setDuration(150);
        // Each frame writes the interpolated int into layoutParams.height and requests layout, so
        // the view needs layout params. Example: 0 to 300 with a linear interpolator gives about
        // 150 halfway through the 150 ms.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                view.getLayoutParams().height = value.intValue();
                view.requestLayout();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator);
        set.setInterpolator(interpolator);

        // Animation starten
        set.start();
    }

    /**
     * Hintergrundfarbe ändern
     *
     * @param view
     * @param fromColor
     * @param toColor
     */
    public static void animateBackground(final View view, int fromColor, int toColor) {

        // Animation erzeugen
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                fromColor,
                toColor);
        valueAnimator.setDuration(350);
        // ArgbEvaluator blends alpha, red, green and blue separately over the 350 ms.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // Animation starten
        valueAnimator.start();
    }

    public static void clearFadeOutAnimation(View view) {
        // Acts only on a legacy Animation that has started and not ended; ViewPropertyAnimator
        // fades are not seen through getAnimation().
        if ((view.getAnimation() != null) && (view.getAnimation().hasStarted()) && !(view.getAnimation().hasEnded())) {
            view.clearAnimation();
            view.setAlpha(1f);
            // Leaves the view hidden and opaque, the state a finished fadeOut would reach.
            view.setVisibility(View.GONE);
        }
    }
}
