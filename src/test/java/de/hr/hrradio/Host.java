package de.hr.hrradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.service.AudioService;
import de.hr.hrradio.commons.audiostreaming.service.PlaybackStateUtil;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.radio.RadioFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What Android does for the app on a device, done under Robolectric for the start and the tests:
 * the backend stand-in, binding the manifest's AudioService, launching the launcher activity,
 * running the main looper while time passes, reading the screen.
 */
public final class Host {

    private Host() {
    }

    /** Starts the app as the launcher would, with the stand-in running. */
    public static ActivityController<RootActivity> launch() {
        Backend.start();
        bindServices();
        return Robolectric.buildActivity(RootActivity.class).setup();
    }

    /** Starts the app as after its first start (onboarding seen) and runs until the Radio screen shows. */
    public static ActivityController<RootActivity> launchToRadio() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showOnboarding", false).commit();
        ActivityController<RootActivity> controller = launch();
        RootActivity activity = controller.get();
        if (!runUntil(() -> ServiceUrlLoader.URL_CONFIG != null && activity.getCurrentFragment() instanceof RadioFragment
                && activity.getCurrentFragment().isResumed(), 20_000)) {
            throw new AssertionError("The Radio screen did not show");
        }
        return controller;
    }

    /** Taps a bottom-navigation tab and runs until its screen is resumed. */
    public static void openTab(RootActivity activity, int item, Class<?> screen) {
        activity.getBottomNavigationView().setSelectedItemId(item);
        if (!runUntil(() -> screen.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().isResumed(), 10_000)) {
            throw new AssertionError(screen.getSimpleName() + " did not show");
        }
    }

    /** The radio's state as the activity's media session reports it. */
    public static PlayerDevice.State playerState(Activity activity) {
        return PlaybackStateUtil.extractPlayerState(MediaControllerCompat.getMediaController(activity).getPlaybackState());
    }

    /** Ends the radio if it plays or buffers, as the user's stop would, then closes the activity. */
    public static void finishPlaying(ActivityController<RootActivity> controller) {
        RootActivity activity = controller.get();
        if (MediaControllerCompat.getMediaController(activity) != null
                && (playerState(activity) == PlayerDevice.State.PLAYING || playerState(activity) == PlayerDevice.State.BUFFERING)) {
            MediaControllerCompat.getMediaController(activity).getTransportControls().stop();
            runUntil(() -> playerState(activity) == PlayerDevice.State.ENDING, 5_000);
        }
        controller.pause().stop().destroy();
    }

    /** Makes bindService reach the manifest's AudioService, created as the framework would create it. */
    public static void bindServices() {
        HostDevice.addAudioDecoder();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.media.browse.MediaBrowserService").setClass(app, AudioService.class);
        AudioService service = Robolectric.buildService(AudioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(intent));
    }

    /** Runs the main looper while time passes, until the condition holds; false after the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of the given type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pulling down over the view, from near its top to near its bottom. */
    public static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y < view.getHeight() - 10; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, view.getHeight() - 10, 0));
    }

    /**
     * Pulls the layout down until it refreshes. Robolectric runs the spinner's view animation without
     * calling View.onAnimationEnd, where SwipeRefreshLayout tells its listener; that call is made here,
     * as Android's view system makes it when the animation ends.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        pullDown(layout);
        try {
            Field circleField = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circleField.setAccessible(true);
            View circle = (View) circleField.get(layout);
            runUntil(() -> circle.getAnimation() == null, 2_000);
            Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            onAnimationEnd.setAccessible(true);
            onAnimationEnd.invoke(circle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog on top of the activity, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws the activity's window, and a dialog shown over it, into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
