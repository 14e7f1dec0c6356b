/*
 * Launches the app on the Radio tab under Robolectric and checks the page at index 2: its tab
 * title, its teaser cards, and the document a card tap starts. It also checks that a station
 * change reloads the page, and that pull-to-refresh reloads only the page on screen. show picks a
 * pager page and waits until the teaser list has items. The expected titles, counts and URL are
 * fixed values of the data this test setup loads.
 */
package de.hr.hrradio.radio.today.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.hr.hrradio.Backend;
import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.teaser.BigTeaserViewHolder;
import de.hr.hrradio.commons.teaser.SmallTeaserViewHolder;
import de.hr.hrradio.commons.teaser.TeaserListView;
import de.hr.hrradio.radio.epg.view.EpgView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayViewTest {

    private ActivityController<RootActivity> controller;
    private ViewPager pager;
    private TodayView today;
    private RecyclerView list;

    @After
    public void finish() {
        // No null check: every test calls show first, so the controller is set unless the launch
        // itself failed.
        controller.pause().stop().destroy();
    }

    /** Starts the app and shows the given page of the Radio tab once the pages have loaded. */
    private void show(int page) {
        controller = Host.launchToRadio();
        RootActivity activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
        // false skips the smooth scroll, so the page is current at once without any frames being
        // drawn.
        pager.setCurrentItem(page, false);
        today = Host.find(pager, TodayView.class);
        list = Host.find(today, TeaserListView.class).getRecyclerView();
        // Waits up to 20 seconds for teasers. The extra 500 ms lets the rows lay out, so their
        // view holders can be looked up.
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() > 0, 20_000));
        Host.run(500);
    }

    private String tabTitle() {
        // Tab 2 is the page shown by show(2); the expected titles carry a space on each side.
        return controller.get().getTabLayout().getTabAt(2).getText().toString();
    }

    @Test
    public void todayShowsTheStationsTeasersInBigAndSmallCardsAndATapOpensTheDocument() {
        show(2);
        assertEquals(" Themen ", tabTitle());
        // Five items. The first three texts are the page title and the first two teasers, and
        // positions 1 and 2 must use the big and the small card holder.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(List.of("Themen des Tages", "Politik: Debatte im Landtag", "Wissen: Forschung aus Hessen"),
                Host.texts(today).subList(0, 3));
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof BigTeaserViewHolder);
        assertTrue(list.findViewHolderForAdapterPosition(2) instanceof SmallTeaserViewHolder);

        // getNextStartedActivity reads the intent the activity asked to start. Its webviewUrl
        // extra is built on Backend.start() and the teaser's path.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cardView).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DocumentWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Backend.start() + "pages/hrinfo/themen/wissen.html", started.getStringExtra("webviewUrl"));
    }

    @Test
    public void aStationChangeRetitlesTheTabAndLoadsThatStationsTeasers() {
        show(2);
        RadioStationManager stations = RadioStationManager.getInstance();
        int before = stations.getSelectedStationIndex();
        // The finally block restores the singleton's selection, even when an assertion fails.
        try {
            stations.setSelectedStationIndex(0);
            // Checked right after the selection change, so the retitling must happen
            // synchronously; the new teasers are then polled.
            assertEquals(" hr1 erleben ", tabTitle());
            pager.setCurrentItem(2, false);
            assertTrue(Host.runUntil(() -> Host.texts(today).contains("Sonntag: Der hr1-Brunch am Vormittag"), 20_000));
        } finally {
            stations.setSelectedStationIndex(before);
        }
    }

    @Test
    public void pullToRefreshReloadsThePageShown() {
        show(1);
        EpgView programme = Host.find(pager, EpgView.class);
        // Both pages must finish their first load, so their timestamps are stable baselines.
        assertTrue(Host.runUntil(() -> !programme.getDataLoadingManager().isInitializingInProgress()
                && !today.getDataLoadingManager().isInitializingInProgress(), 20_000));
        Host.run(1_000);
        Long programmeLoaded = programme.getDataLoadingManager().getInitializingTimestamp();
        Long todayLoaded = today.getDataLoadingManager().getInitializingTimestamp();

        Host.pullToRefresh(controller.get().getSwipeRefreshLayout());
        assertTrue(Host.runUntil(() -> !programmeLoaded.equals(programme.getDataLoadingManager().getInitializingTimestamp()), 20_000));
        // Refreshing while page 1 is shown must leave the Today page's load timestamp as it was.
        assertEquals(todayLoaded, today.getDataLoadingManager().getInitializingTimestamp());

        // After switching to page 2, the same gesture must reload the Today page instead.
        pager.setCurrentItem(2, false);
        Host.run(1_000);
        Host.pullToRefresh(controller.get().getSwipeRefreshLayout());
        assertTrue(Host.runUntil(() -> !todayLoaded.equals(today.getDataLoadingManager().getInitializingTimestamp()), 20_000));
    }
}
