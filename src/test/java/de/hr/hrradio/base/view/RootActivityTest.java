/*
 * Robolectric tests of RootActivity, from its first start to the screens it switches between. Each
 * test stores an ActivityController in one shared field, and finish tears it down after the test.
 * Most tests set ServiceUrlLoader.URL_CONFIG to null so the activity has to load the config again.
 * Tests that swap the config source point the "hrradio.configUrl" system property at a slow or
 * closed server, then set it back to the Backend in a finally block so later tests still reach the
 * Backend. Asynchronous results are awaited with Host.runUntil, which takes a condition and a time
 * limit in milliseconds.
 */
package de.hr.hrradio.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.hr.hrradio.Backend;
import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.onboarding.OnboardingDialog;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.more.view.MoreFragment;
import de.hr.hrradio.news.view.NewsFragment;
import de.hr.hrradio.programdial.view.PlayerView;
import de.hr.hrradio.programdial.view.ProgramDial;
import de.hr.hrradio.radio.RadioFragment;
import de.hr.hrradio.radio.epg.view.EpgView;
import de.hr.hrradio.radio.timeline.view.TimelineView;
import de.hr.hrradio.traffic.view.TrafficFragment;
import de.hr.hrradio.weather.view.WeatherFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootActivityTest {

    /**
     * Stays null when a test fails before it launches anything; finish checks for that.
     */
    private ActivityController<RootActivity> controller;

    /**
     * Tears down in lifecycle order, pause, then stop, then destroy, so each test starts with no
     * activity left over. Tests that relaunch call finish themselves first.
     */
    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RootActivity activity() {
        return controller.get();
    }

    /**
     * Polling condition for the radio screen: the config must be loaded, and the current fragment
     * must be a RadioFragment that has reached the resumed state, not merely been added.
     */
    private boolean radioShown() {
        return ServiceUrlLoader.URL_CONFIG != null && activity().getCurrentFragment() instanceof RadioFragment
                && activity().getCurrentFragment().isResumed();
    }

    private void launchWithoutOnboarding() {
        controller = Host.launchToRadio();
    }

    /**
     * The overlay is the topmost child of the content view, a FrameLayout holding a ProgressBar.
     * The child count must be above 1, because with a single child the last child is the
     * activity's own layout.
     */
    private boolean overlayShown() {
        ViewGroup content = activity().findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        return content.getChildCount() > 1 && top instanceof FrameLayout && Host.find(top, ProgressBar.class) != null;
    }

    /**
     * The overlay is checked after create() alone, before start, so it has to appear while the
     * config is still null.
     */
    @Test
    public void startShowsTheOverlayWhileTheConfigLoadsThenTheRadioScreen() {
        Backend.start();
        Host.bindServices();
        ServiceUrlLoader.URL_CONFIG = null;
        controller = Robolectric.buildActivity(RootActivity.class).create();
        assertTrue(overlayShown());

        controller.start().resume().visible();
        assertTrue(Host.runUntil(this::radioShown, 20_000));
        assertFalse(overlayShown());
        assertEquals(View.VISIBLE, activity().getTabLayout().getVisibility());
    }

    @Test
    public void leavingTheAppWhileTheConfigLoadsShowsTheRadioScreenOnReturn() throws Exception {
        // base is the Backend's root URL, which the config, news and other URLs are built from.
        String base = Backend.start();
        Host.bindServices();
        String config;
        // Reads the Backend's real config once, so the slow server can return the same content
        // later.
        try (InputStream in = new URL(base + "config.json").openStream()) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Holds back the slow server's reply until the activity has been stopped, so the config
        // arrives while the app is in the background.
        CountDownLatch appLeft = new CountDownLatch(1);
        try (MockWebServer slowServer = new MockWebServer()) {
            slowServer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // Blocks MockWebServer's own thread, not the test thread, so the activity can
                    // keep going through its lifecycle.
                    appLeft.await();
                    return new MockResponse().setBody(config);
                }
            });
            // Port 0 takes any free port on the loopback address.
            slowServer.start(InetAddress.getLoopbackAddress(), 0);
            System.setProperty("hrradio.configUrl", slowServer.url("/config.json").toString());
            ServiceUrlLoader.URL_CONFIG = null;
            controller = Robolectric.buildActivity(RootActivity.class).setup();
            // Leaves the app the way Android does: the state is saved between pause and stop.
            controller.pause().saveInstanceState(new Bundle()).stop();
            appLeft.countDown();
            // The fragment has to be set while the activity is stopped. The resume that follows
            // must then take it to the resumed radio screen.
            assertTrue(Host.runUntil(() -> activity().getCurrentFragment() != null, 20_000));

            controller.start().resume();
            assertTrue(Host.runUntil(this::radioShown, 20_000));
        } finally {
            // Restored even when an assertion fails, so other tests load from the Backend again.
            System.setProperty("hrradio.configUrl", base + "config.json");
        }
    }

    @Test
    public void withTheServerDownTheErrorViewsRetryLoadsOnceItIsUp() throws Exception {
        String base = Backend.start();
        Host.bindServices();
        // Binds a free loopback port and closes it at once. Connections to that port are then
        // refused, which makes the server appear to be down.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("hrradio.configUrl", "http://127.0.0.1:" + closedPort + "/config.json");
        try {
            ServiceUrlLoader.URL_CONFIG = null;
            controller = Robolectric.buildActivity(RootActivity.class).setup();
            View root = activity().getWindow().getDecorView();
            // Matches the error message by its beginning, so any text after it does not matter.
            assertTrue(Host.runUntil(() -> Host.texts(root).stream()
                    .anyMatch(text -> text.startsWith("Keine Verbindung zum Server möglich")), 20_000));
            // No screen is opened while the config is missing.
            assertNull(activity().getCurrentFragment());

            // The URL is switched before the retry is clicked, so the retry reaches the working
            // Backend.
            System.setProperty("hrradio.configUrl", base + "config.json");
            activity().findViewById(R.id.retryButton).performClick();
            assertTrue(Host.runUntil(this::radioShown, 20_000));
        } finally {
            System.setProperty("hrradio.configUrl", base + "config.json");
        }
    }

    /**
     * The first launch caches the config. Clearing the field and running Application.onCreate
     * again starts the app anew, which has to read the cached copy; the expected news URL is built
     * from the Backend's base.
     */
    @Test
    public void aLaterStartRestoresTheCachedConfig() {
        launchWithoutOnboarding();
        ServiceUrlLoader.URL_CONFIG = null;

        RuntimeEnvironment.getApplication().onCreate();

        assertNotNull(ServiceUrlLoader.URL_CONFIG);
        assertEquals(Backend.start() + "news.json", ServiceUrlLoader.URL_CONFIG.getNews());
    }

    /**
     * Host.launch is used here, not launchToRadio, because this test needs the first-start
     * onboarding.
     */
    @Test
    public void onboardingShowsOnTheFirstStartAndDismissingItTurnsTrackingOn() {
        controller = Host.launch();
        assertTrue(Host.runUntil(() -> Host.shownDialog() instanceof OnboardingDialog, 20_000));
        OnboardingDialog dialog = (OnboardingDialog) Host.shownDialog();
        View sheet = dialog.getWindow().getDecorView();
        assertTrue(Host.texts(sheet).contains("Willkommen bei hr-iNFO"));

        // Each click moves one page forward; the second click, on the last page, closes the
        // dialog.
        dialog.findViewById(R.id.nextButton).performClick();
        Host.run(500);
        assertTrue(Host.texts(sheet).contains("Schnell zu einem anderen Radiosender des hr wechseln"));
        dialog.findViewById(R.id.nextButton).performClick();
        Host.run(500);

        assertNull(Host.shownDialog());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity());
        // The default values passed to getBoolean are the opposite of the expected ones, so a
        // missing key fails the test.
        assertFalse(preferences.getBoolean("showOnboarding", true));
        assertTrue(preferences.getBoolean("tracking.userAccepted", false));

        // Preferences written during the first launch persist; the relaunch must reach the radio
        // screen and show no dialog within a further 500 ms.
        finish();
        controller = Host.launch();
        assertTrue(Host.runUntil(this::radioShown, 20_000));
        Host.run(500);
        assertNull(Host.shownDialog());
    }

    @Test
    public void bottomNavigationOpensEachScreenWithItsTitleAndTabStripAndBackReturnsToRadio() {
        launchWithoutOnboarding();
        BottomNavigationView navigation = activity().getBottomNavigationView();
        TextView title = activity().findViewById(R.id.customToolbarStationTitleView).findViewById(R.id.title);
        // One row per screen: menu item id, fragment class, toolbar title, and expected tab strip
        // visibility. Only Traffic shows the tab strip.
        Object[][] screens = {
                {R.id.navigation_news, NewsFragment.class, "News", View.GONE},
                {R.id.navigation_weather, WeatherFragment.class, "Wetter", View.GONE},
                {R.id.navigation_traffic, TrafficFragment.class, "Verkehr", View.VISIBLE},
                {R.id.navigation_more, MoreFragment.class, "Mehr", View.GONE},
        };
        for (Object[] screen : screens) {
            // Selecting by id runs the same selection path as tapping the item.
            navigation.setSelectedItemId((Integer) screen[0]);
            assertTrue(Host.runUntil(() -> ((Class<?>) screen[1]).isInstance(activity().getCurrentFragment())
                    && activity().getCurrentFragment().isResumed(), 10_000));
            assertEquals(screen[2], title.getText().toString());
            assertEquals(screen[3], activity().getTabLayout().getVisibility());
        }
        // Checked on the last screen of the loop, More, where pull-to-refresh is switched off.
        assertFalse(activity().getSwipeRefreshLayout().isEnabled());

        // Back from a secondary screen goes to the radio screen, not out of the app, and the home
        // item is selected again.
        activity().onBackPressed();
        assertTrue(Host.runUntil(this::radioShown, 10_000));
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
        assertEquals(View.VISIBLE, activity().getTabLayout().getVisibility());
    }

    @Test
    public void pullToRefreshAndRetappingRadioReloadTheLivePageButNotWhileTheDialIsOpen() {
        launchWithoutOnboarding();
        TimelineView live = Host.find(activity().getWindow().getDecorView(), TimelineView.class);
        EpgView programme = Host.find(activity().getWindow().getDecorView(), EpgView.class);
        // The pages' first loads end first: a load that ends takes the pull-to-refresh spinner down.
        assertTrue(Host.runUntil(() -> live.getDataLoadingManager().isInitialized()
                && !programme.getDataLoadingManager().isInitializingInProgress(), 20_000));
        Host.run(1_000);

        // A reload starts a new initialisation, so the live page's initialising timestamp changes.
        // The Long values are compared with equals, not ==.
        Long loaded = live.getDataLoadingManager().getInitializingTimestamp();
        Host.pullToRefresh(activity().getSwipeRefreshLayout());
        assertTrue(Host.runUntil(() -> !loaded.equals(live.getDataLoadingManager().getInitializingTimestamp()), 20_000));

        Long refreshed = live.getDataLoadingManager().getInitializingTimestamp();
        // Selecting home while already on home counts as tapping radio again and has to reload the
        // live page.
        activity().getBottomNavigationView().setSelectedItemId(R.id.navigation_home);
        assertTrue(Host.runUntil(() -> !refreshed.equals(live.getDataLoadingManager().getInitializingTimestamp()), 20_000));

        ProgramDial dial = Host.find(activity().getWindow().getDecorView(), ProgramDial.class);
        for (int i = 0; i < dial.getChildCount(); i++) {
            // Compares station identity with the selected station, so only that station's logo is
            // clicked, which opens the dial.
            if (dial.getChildAt(i) instanceof PlayerView
                    && ((PlayerView) dial.getChildAt(i)).getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                ((PlayerView) dial.getChildAt(i)).getStationLogo().performClick();
            }
        }
        assertFalse(activity().getSwipeRefreshLayout().isEnabled());
    }

    @Test
    public void aStationChangeRecoloursTabsAndNavigationAndSetsTheToolbarLogo() {
        launchWithoutOnboarding();
        RadioStationManager stations = RadioStationManager.getInstance();
        int before = stations.getSelectedStationIndex();
        try {
            // Picks the next station and wraps around the end of the list: with three stations,
            // index 2 becomes 0.
            stations.setSelectedStationIndex((before + 1) % stations.getStations().size());
            Station station = stations.getSelectedStation();
            // The selected tab text and the checked navigation icon both have to take this
            // station's link colour.
            int linkColor = activity().getResources().getColor(station.getLinkColor());

            assertEquals(linkColor, activity().getTabLayout().getTabTextColors()
                    .getColorForState(new int[]{android.R.attr.state_selected}, 0));
            assertEquals(linkColor, activity().getBottomNavigationView().getItemIconTintList()
                    .getColorForState(new int[]{android.R.attr.state_checked}, 0));
            Drawable logo = ((ImageView) activity().findViewById(R.id.stationLogoImageView)).getDrawable();
            // Checks the resource the logo drawable was loaded from, not its pixels.
            assertEquals(station.getLogoResId(), shadowOf(logo).getCreatedFromResId());
        } finally {
            // RadioStationManager is a shared instance, so the selection is put back for the tests
            // that follow.
            stations.setSelectedStationIndex(before);
        }
    }
}
