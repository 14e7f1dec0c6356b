/*
 * Slides a toolbar view up and down by setting its translationY from scroll deltas, and fades its
 * background alpha and the status bar color. A translation of 0 means fully shown; the hidden
 * limit is minus the toolbar's bottom, or minus bottom plus height when keepViewVisible is set.
 * While a show animation runs, toolbarAnimationInProgress blocks scroll-driven moves. During a
 * fade, the two fade flags make isTransparent and isOpaque report the target state.
 */
package de.hr.appcommonslibrary.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;

import de.hr.appcommonslibrary.R;

public class ToolbarManager {

    private Context context;
    private View toolbar;
    private Window window;
    private boolean keepViewVisible;

    public ToolbarManager(Context context, View toolbar) {
        this(context, toolbar, false);
    }

    public ToolbarManager(Context context, View toolbar, boolean keepViewVisible) {
        this.context = context;
        this.toolbar = toolbar;
        this.keepViewVisible = keepViewVisible;
        // The window is only captured for an Activity context, and status bar changes need it.
        if (context instanceof Activity) {
            window = ((Activity) context).getWindow();
        }
    }

    private boolean toolbarAnimationInProgress = false;


    public void showToolbar() {
        toolbar.setTranslationY(0);
    }

    public void showToolbarWithAnimation() {
        if (!isToolbarVisible() && !toolbarAnimationInProgress) {

            // Stops any running property animation so it cannot fight the new slide back to 0.
            toolbar.animate().cancel();
            toolbarAnimationInProgress = true;

            toolbar.animate()
                    .translationY(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            toolbarAnimationInProgress = false;
                        }
                    })
                    .start();
        }
    }

    public void cancelToolbarAnimation() {
        toolbar.animate().cancel();
        toolbarAnimationInProgress = false;
    }

    /**
     * Negative dy reveals and any other value hides, e.g. dy -30 calls scrollToolbarDown(30) and
     * dy 40 calls scrollToolbarUp(40).
     */
    public void handleScrollActivity(int dy) {
        if (dy < 0) {
            scrollToolbarDown(dy * -1);
        }
        else {
            scrollToolbarUp(dy);
        }
    }

    public void scrollToolbarUp(int dy) {
        if (!isToolbarInvisible() && !toolbarAnimationInProgress) {
            cancelToolbarAnimation();
            // With bottom 200 and height 56, the lower limit is -144 when keepViewVisible is set
            // and -200 otherwise.
            float lowestTranslationY = -toolbar.getBottom() + (keepViewVisible ? toolbar.getHeight() : 0);
            // Math.max clamps at the limit, e.g. translation -180 with dy 40 ends at -200, not
            // -220.
            toolbar.setTranslationY(Math.max(toolbar.getTranslationY() - dy, lowestTranslationY));
        }
    }

    public void scrollToolbarDown(int dy) {
        if (!isToolbarVisible() && !toolbarAnimationInProgress) {
            cancelToolbarAnimation();
            // Math.min stops at 0, e.g. translation -100 with dy 30 gives -70, and dy 150 gives 0.
            toolbar.setTranslationY(Math.min(toolbar.getTranslationY() + dy, 0));
        }
    }

    public boolean isToolbarVisible() {
        return toolbar.getTranslationY() == 0;
    }

    public boolean isToolbarInvisible() {
        return toolbar.getTranslationY() == -toolbar.getBottom();
    }


    // ----------------------------------------------------------------------------------------------
    //  Transparntentable Toolbar
    // ----------------------------------------------------------------------------------------------

    private ValueAnimator toolbarTransparencyAnimator;
    private boolean transparentAnimationRunning = false;
    private boolean opaqueAnimationRunning = false;

    /**
     * Sets Toolbar & StatusBar to the transparent TRUE or opaque FALSE state.
     * @param transparent Flag to telling if the toolbar should be opaque or transparent
     * @param animated Make the toolbar fade
     * @param statusBarTransparent Flag telling if the statusBar should follow the toolbar state
     */
    public void setTransparency(boolean transparent, boolean animated, boolean statusBarTransparent) {
        // Below Lollipop this returns without touching the toolbar or the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // TransparencyToolbar only supports lollipop and newer devices
            return;
        }

        setToolbarTransparency(transparent, animated);

        // Passing false leaves the status bar color as it is.
        if (statusBarTransparent) {
            setStatusBarTransparency(transparent);
        }
    }

    private void setToolbarTransparency(boolean transparent, boolean animated) {
        // Skips the request when the toolbar is already in, or fading toward, the requested state,
        // so a fade is not restarted.
        if (!transparent && !isOpaque()) {
            changeToolbarBackgroundAlpha(255, animated);
        }
        else if (transparent && !isTransparent()){
            changeToolbarBackgroundAlpha(0, animated);
        }
    }

    private void setStatusBarTransparency(boolean transparent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Statusbar transparency only supports lollipop and newer devices
            return;
        }

        if (transparent) {
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        else {
            // An opaque status bar uses toolbarBackgroundDark.
            window.setStatusBarColor(context.getResources().getColor(R.color.toolbarBackgroundDark));
        }
    }

    private void changeToolbarBackgroundAlpha(int toAlpha, boolean animated) {
        if (null != toolbarTransparencyAnimator) {
            // Cancelling fires the old listener, which clears both fade flags; they are set again
            // for the new fade further down.
            toolbarTransparencyAnimator.cancel();
        }
        if (!animated || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Drawable.getAlpha only exists from KitKat on, so older devices cannot animate from
            // the current alpha and get the final value at once.
            toolbar.getBackground().setAlpha(toAlpha);
            return;
        }

        // Fades from the current alpha, e.g. 255 down to 0 over 300 ms.
        toolbarTransparencyAnimator = ValueAnimator.ofInt(toolbar.getBackground().getAlpha(), toAlpha);
        toolbarTransparencyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toolbar.getBackground().setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        toolbarTransparencyAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                transparentAnimationRunning =  false;
                opaqueAnimationRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                transparentAnimationRunning =  false;
                opaqueAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // These must be set after the cancel above. If set before, the old animator's cancel
        // callback would reset them.
        transparentAnimationRunning = toAlpha == 0;
        opaqueAnimationRunning = toAlpha == 255;
        toolbarTransparencyAnimator.setDuration(300).start();
    }

    private boolean isTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // An opaque fade may start at alpha 0, which must not count as transparent.
            if (isOpaqueAnimationRunning())
                return false;

            return toolbar.getBackground().getAlpha() == 0 || isTransparentAnimationRunning();

        }
        return false;
    }

    private boolean isTransparentAnimationRunning() {
        return transparentAnimationRunning;
    }

    private boolean isOpaque() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A fade to transparent may still read 255 and must not count as opaque.
            if (isTransparentAnimationRunning())
                return false;

            return toolbar.getBackground().getAlpha() == 255 || isOpaqueAnimationRunning();

        }
        return true;
    }

    private boolean isOpaqueAnimationRunning() {
        return opaqueAnimationRunning;
    }

}
