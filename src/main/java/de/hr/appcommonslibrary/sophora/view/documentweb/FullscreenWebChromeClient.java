package de.hr.appcommonslibrary.sophora.view.documentweb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient to handle javascript requests which have to be directly implemented by the app
 */
public class FullscreenWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private boolean isVideoFullscreen;
    /**
     * The context must be an Activity, because the fullscreen view is attached to its window's
     * decor view.
     */
    private Context context;
    private View videoView;
    private FullscreenWebChromeClientListener listener;

    public FullscreenWebChromeClient(Context context) {
        this.context = context;
    }

    public boolean isVideoFullscreen() {
        return this.isVideoFullscreen;
    }

    /**
     * The listener fires before the view is added, so the scroll position is captured before the
     * layout changes. Margins are applied right away through onConfigurationChanged.
     * isVideoFullscreen is set only when the custom view is a FrameLayout.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {

        // Handling from extern before release fullscreen mode
        fireWillGoToFullscreenEvent();

        Activity activity = (Activity) context;
        Window window = activity.getWindow();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = (FrameLayout) window.getDecorView();

        frameLayout.addView(view, layoutParams);
        frameLayout.setFitsSystemWindows(false);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        if (view instanceof FrameLayout) {
            this.isVideoFullscreen = true;
        }

        this.videoView = view;
        onConfigurationChanged(context.getResources().getConfiguration());
    }

    @Override
    public void onShowCustomView(View view, int i, CustomViewCallback customViewCallback) {
        // The requested orientation argument is ignored.
        this.onShowCustomView(view, customViewCallback);
    }

    @Override
    public void onHideCustomView() {
        // Repeated hide calls do nothing, because videoView is cleared after removal.
        if (this.videoView != null) {

            // Handling from extern before release fullscreen mode
            fireOnExitFullscreenEvent();

            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            FrameLayout frameLayout = (FrameLayout) window.getDecorView();
            frameLayout.removeView(this.videoView);
            this.videoView = null;
        }

        if (this.isVideoFullscreen) {
            this.isVideoFullscreen = false;
        }
    }

    private int getNavigationBarHeight() {
        Resources resources = context.getResources();
        // Looks up the platform dimension by name and falls back to 0 when it is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
        // Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion,
        // which closes the fullscreen view.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.onHideCustomView();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

        // we have to invoke the navigation height manually, otherwise video will be cut off
        if (this.videoView != null) {
            FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) this.videoView.getLayoutParams();

            // In portrait, the bottom margin reserves the navigation bar height; in landscape it
            // is zero.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoViewParams.bottomMargin = getNavigationBarHeight();
            } else {
                videoViewParams.bottomMargin = 0;
            }
        }
    }

    /**
     * fires {@link de.hr.appcommonslibrary.sophora.view.documentweb.FullscreenWebChromeClient.FullscreenWebChromeClientListener#willGoToFullscreen}
     * event on {@link FullscreenWebChromeClientListener listener} if set
     */
    private void fireWillGoToFullscreenEvent() {
        if (this.listener != null) {
            this.listener.willGoToFullscreen();
        }
    }

    /**
     * fires {@link de.hr.appcommonslibrary.sophora.view.documentweb.FullscreenWebChromeClient.FullscreenWebChromeClientListener#onExitFullscreen} event on {@link FullscreenWebChromeClientListener listener} if set
     */
    private void fireOnExitFullscreenEvent() {
        if (this.listener != null) {
            this.listener.onExitFullscreen();
        }
    }

    public void setListener(FullscreenWebChromeClientListener listener) {
        this.listener = listener;
    }

    /**
     * Listener interfcae for {@link FullscreenWebChromeClient}
     */
    public interface FullscreenWebChromeClientListener {
        /**
         * Called if user requests to go to fullscreen mode for a webpage displaying at least one video.
         * Event will be fired right before switching to fullscreen mode.
         */
        public void willGoToFullscreen();

        /**
         * Called if the user left fullscreen mode for a webpage with at least one video which switched to fullscreen before.
         * Event will be fired right before exiting fullscreen mode.
         */
        public void onExitFullscreen();
    }

}
