/*
 * Checks the page impressions sent to AT Internet and INFOnline through their libraries' recorded
 * sent lists, across onboarding, tab changes, dial switches and the More tab's tracking switch.
 * The test clears both lists, launches the app and makes sure a tab change during onboarding
 * records nothing. It then taps through the dialog and expects one new event per screen, with the
 * view texts given in a table. It ends by clicking the tracking switch and checks that two later
 * tab changes add nothing. The @After hook tears down the activity and restores the station index
 * captured when the instance was built.
 */
package de.hr.hrradio.commons.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atinternet.tracker.Tracker;

import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.onboarding.OnboardingDialog;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.more.view.MoreFragment;
import de.hr.hrradio.news.view.NewsFragment;
import de.hr.hrradio.programdial.view.ProgramDial;
import de.hr.hrradio.radio.RadioFragment;
import de.hr.hrradio.traffic.view.TrafficFragment;
import de.hr.hrradio.weather.view.WeatherFragment;

import de.infonline.lib.IOLSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Page impressions to AT Internet and INFOnline: none before the onboarding's consent, none after the More tab's switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest {

    /**
     * Captured when the instance is built and restored in finish, because the station manager is
     * shared by every test.
     */
    private final int startStation = RadioStationManager.getInstance().getSelectedStationIndex();
    private ActivityController<RootActivity> controller;

    @After
    public void finish() {
        if (controller != null) {
            // Only tears down the activity; this test starts no playback.
            controller.pause().stop().destroy();
        }
        RadioStationManager.getInstance().setSelectedStationIndex(startStation);
    }

    private void show(int item, Class<?> screen) {
        Host.openTab(controller.get(), item, screen);
        // Gives the new screen 500 ms to send its impressions before anything counts them.
        Host.run(500);
    }

    /** The last AT Internet screen view and INFOnline event, which must have come after the given counts. */
    private void assertSent(int ati, int ivw, String view) {
        Station station = RadioStationManager.getInstance().getSelectedStation();
        // Each list must have grown past its count from before, so at least one new event was sent
        // to each service.
        assertTrue(Tracker.sent().size() > ati && IOLSession.sent().size() > ivw);
        // AT Internet entries read "site=<station's site id> <view>", so the selected station
        // decides the expected site.
        assertEquals("site=" + station.getAtInternetSiteId() + " " + view, Tracker.sent().get(Tracker.sent().size() - 1));
        // The INFOnline entry must be an Appeared event in the station's category with an empty
        // comment.
        assertTrue(IOLSession.sent().get(IOLSession.sent().size() - 1).endsWith("Appeared category=" + station.getIvwCategory() + " comment="));
    }

    @Test
    public void afterConsentScreensAndDialChangesReachBothServicesUntilTheSwitchIsOff() {
        // Both sent lists are static, so earlier tests' events are cleared before launch.
        Tracker.sent().clear();
        IOLSession.sent().clear();
        controller = Host.launch();
        assertTrue(Host.runUntil(() -> Host.shownDialog() instanceof OnboardingDialog
                && controller.get().getCurrentFragment() instanceof RadioFragment && controller.get().getCurrentFragment().isResumed(), 20_000));
        show(R.id.navigation_news, NewsFragment.class);
        // Before consent, neither the tab change nor the launch may have recorded anything.
        assertTrue(Tracker.sent().isEmpty() && IOLSession.sent().isEmpty());

        OnboardingDialog dialog = (OnboardingDialog) Host.shownDialog();
        // Two "next" taps, each with 500 ms to settle, finish the onboarding; only after this are
        // impressions expected.
        dialog.findViewById(R.id.nextButton).performClick();
        Host.run(500);
        dialog.findViewById(R.id.nextButton).performClick();
        Host.run(500);
        // Rows hold the tab id, the expected fragment and the view text. Each row's screen differs
        // from the one before it, starting from News, so every step is a real change.
        Object[][] screens = {
                {R.id.navigation_weather, WeatherFragment.class, "level2=3 page=Forecast::index"},
                {R.id.navigation_traffic, TrafficFragment.class, "level2=2 page=Favorites::index"},
                {R.id.navigation_news, NewsFragment.class, "level2=5 page=News::index"},
                {R.id.navigation_home, RadioFragment.class, "level2=1 page=Timeline::index"},
                {R.id.navigation_more, MoreFragment.class, "level2=4 page=Settings::index"},
        };
        for (Object[] screen : screens) {
            // Counts are taken before each step, so assertSent checks that this step sent
            // something.
            int ati = Tracker.sent().size();
            int ivw = IOLSession.sent().size();
            show((Integer) screen[0], (Class<?>) screen[1]);
            assertSent(ati, ivw, (String) screen[2]);
        }
        show(R.id.navigation_home, RadioFragment.class);
        RadioStationManager stations = RadioStationManager.getInstance();
        Station before = stations.getSelectedStation();
        // Counts taken before the dial switch, which wraps to the first station after the last.
        int ati = Tracker.sent().size();
        int ivw = IOLSession.sent().size();
        // The dial is checked here only: earlier tests' Tracking objects (Robolectric keeps the app's singletons
        // across tests, and each test's MyApplication makes one) hear its station change too.
        Host.find(controller.get().getWindow().getDecorView(), ProgramDial.class)
                .selectStation((stations.getSelectedStationIndex() + 1) % stations.getStations().size());
        Station after = stations.getSelectedStation();
        // The dial view names the new station, then the change as old->new.
        assertSent(ati, ivw, "level2=1 page=Dial::" + after.getTitle() + "::" + before.getTitle() + "->" + after.getTitle());

        show(R.id.navigation_more, MoreFragment.class);
        ((MoreFragment) controller.get().getCurrentFragment()).findPreference("tracking.userAccepted").performClick();
        // Counts are taken after the switch click, so whatever the click itself sends does not
        // count.
        ati = Tracker.sent().size();
        ivw = IOLSession.sent().size();
        show(R.id.navigation_news, NewsFragment.class);
        show(R.id.navigation_home, RadioFragment.class);
        // With the switch clicked, leaving and coming back to a tab must add nothing to either
        // list.
        assertEquals(ati, Tracker.sent().size());
        assertEquals(ivw, IOLSession.sent().size());
    }
}
