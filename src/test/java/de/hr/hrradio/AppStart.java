/*
 * Runs the whole app in Robolectric against the local backend until the Radio screen shows, then
 * reports what is on screen. It launches RootActivity through Host.launch, polls for up to 30
 * seconds for a loaded config URL and a resumed RadioFragment, then runs 3 more seconds before
 * printing texts, any showing dialog's texts, and a screenshot path.
 */
package de.hr.hrradio;

import android.app.Dialog;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.radio.RadioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (see README): the app under Robolectric, against the backend stand-in, until the Radio
 * screen shows; prints its texts and writes a screenshot. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + Backend.start());
        RootActivity activity = Host.launch().get();
        // The outcome is printed, not asserted, so a timeout still prints the texts and writes the
        // screenshot.
        boolean shown = Host.runUntil(() -> ServiceUrlLoader.URL_CONFIG != null
                && activity.getCurrentFragment() instanceof RadioFragment
                && activity.getCurrentFragment().isResumed(), 30_000);
        Host.run(3_000);
        System.out.println(shown ? "Radio screen shown." : "The Radio screen did not show.");
        System.out.println("Texts: " + Host.texts(activity.getWindow().getDecorView()));
        // Null unless the latest dialog is still showing.
        Dialog dialog = Host.shownDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Screenshot: " + Host.screenshot(activity, new File("target/start.png")).getAbsolutePath());
    }
}
