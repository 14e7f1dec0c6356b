/*
 * Opens the traffic tab under Robolectric and checks several parts: the message pages and the sign
 * overview that scrolls to a message, the text for an empty feed, choosing and storing favourites,
 * the remembered tab, and the move of legacy favourite ids into routes. page finds the pager child
 * scrolled into place and waits for a text on it. rows scrolls through a page's list, collecting
 * each row's texts, and tap clicks the nearest clickable ancestor of a labelled view. Favourites
 * and the last tab live in the default shared preferences, which persist across a relaunch within
 * one test.
 */
package de.hr.hrradio.traffic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.model.api.TransportUserPreferenceManager;
import de.hr.hrradio.traffic.view.favorites.FavoriteTransportRoutesDialog;
import de.hr.hrradio.traffic.view.message.TransportMessagesView;
import de.hr.hrradio.traffic.view.signs.TrafficInfoIcon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficFragmentTest {

    /**
     * Text of the favourites page while none are chosen; the German typographic quotes must match
     * exactly.
     */
    private static final String NO_FAVORITES = "Es sind noch keine Favoriten ausgewählt."
            + " Zum Konfigurieren der Favoriten oben rechts auf „Bearbeiten“ tippen.";

    private ActivityController<RootActivity> controller;

    @After
    public void finish() {
        // Null if launch failed. One test also calls finish itself before relaunching, and the
        // @After call then ends the new controller.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RootActivity activity() {
        return controller.get();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app past onboarding and opens the traffic tab. */
    private void openTraffic() {
        controller = Host.launchToRadio();
        Host.openTab(activity(), R.id.navigation_traffic, TrafficFragment.class);
    }

    private ViewPager pager() {
        // Looked up on every call, because the current fragment and its view are new after a
        // relaunch.
        return activity().getCurrentFragment().getView().findViewById(R.id.viewPager);
    }

    /** The page on screen, once it shows the given text. */
    private TransportMessagesView page(String shows) {
        ViewPager pager = pager();
        TransportMessagesView[] page = new TransportMessagesView[1];
        assertTrue(Host.runUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The child whose left edge equals the pager's scroll offset is on screen. For
                // example, with scrollX 720 and pages at 0 and 720, the second page is picked.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    page[0] = (TransportMessagesView) pager.getChildAt(i);
                }
            }
            // The texts are joined so a phrase can be searched across all the page's views at
            // once.
            return page[0] != null && String.join("|", Host.texts(page[0])).contains(shows);
        }, 10_000));
        return page[0];
    }

    private static RecyclerView list(TransportMessagesView page) {
        return page.findViewById(R.id.recyclerView);
    }

    /** The texts of each row of the page's list, one string a row, each row scrolled into view. */
    private static List<String> rows(TransportMessagesView page) {
        RecyclerView list = list(page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            // RecyclerView only holds views for rows near the visible area, so each row is
            // scrolled to and waited for before its texts are read.
            list.scrollToPosition(position);
            assertTrue(Host.runUntil(() -> list.getLayoutManager().findViewByPosition(position) != null, 2_000));
            rows.add(String.join(" | ", Host.texts(list.getLayoutManager().findViewByPosition(position))));
        }
        // Back to the top, so later lookups of the first rows find laid-out views.
        list.scrollToPosition(0);
        Host.run(100);
        return rows;
    }

    /** Taps the view labelled with the text or content description, as a finger would. */
    private static void tap(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // The first view found is used, so the label must pick out the intended view within root.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = found.get(0);
        // Climbs to the first clickable ancestor, such as a card or a chip holding the label; the
        // loop assumes one exists.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.run(100);
    }

    /** Opens the chooser from the edit menu item: its sheet, once the routes it loads on showing are in. */
    private View openChooser() {
        // shadowOf lets the test fire the options menu item directly, with no toolbar drawn.
        shadowOf(activity()).clickMenuItem(R.id.action_edit_traffic_favorites);
        // Ready once the dialog is the chooser, its progress bar has gone and route A7 is listed.
        assertTrue(Host.runUntil(() -> Host.shownDialog() instanceof FavoriteTransportRoutesDialog
                && Host.find(Host.shownDialog().getWindow().getDecorView(), ProgressBar.class) == null
                && Host.texts(Host.shownDialog().getWindow().getDecorView()).contains("A7"), 10_000));
        return Host.shownDialog().getWindow().getDecorView();
    }

    private static Set<TransportRoute> favorites() {
        // A HashSet, so the comparisons with Set.of ignore order.
        return new HashSet<>(new TransportUserPreferenceManager(RuntimeEnvironment.getApplication())
                .loadFavoriteTransportRoutes(RuntimeEnvironment.getApplication()));
    }

    private static TransportRoute route(TransportType type, TransportSource source, String identifier) {
        return new TransportRoute(type, source, identifier, "", null);
    }

    @Test
    public void allMessagesShowsTheOverviewThenEachSourceAndTheFooterAndASignTapJumpsToItsMessage() {
        // Opened on the stored tab: a tap on the tab would leave the pager settling, as Robolectric draws no frames.
        preferences().edit().putInt("trafficLastTabPosition", 1).commit();
        openTraffic();
        TransportMessagesView page = page("Straßenverkehr");

        List<String> rows = rows(page);
        // Row 0 is the overview of signs per source: road identifiers, then RMV lines, then NVV
        // lines.
        assertEquals("Straßenverkehr | INFO | A3 | A5 | B49 | L3004 | RMV | RE30 | S1 | 12 | X17"
                + " | NVV | RT5 | 4 | 100", rows.get(0));
        assertEquals("Straßenverkehr", rows.get(1));
        assertEquals("A5 | A5 Kassel Richtung Frankfurt | zwischen Friedberg und Bad Homburger Kreuz"
                + " | 6 km Stau nach einem liegengebliebenen Lkw, Zeitverlust bis zu 25 Minuten.", rows.get(4));
        assertEquals("RMV", rows.get(7));
        assertEquals("S1 | S1: Bauarbeiten zwischen Offenbach Ost und Rödermark"
                + " | Zwischen Offenbach Ost und Rödermark-Ober Roden fahren Busse statt Bahnen.\n©RMV", rows.get(9));
        assertEquals("NVV", rows.get(12));
        assertTrue(rows.get(15).endsWith("früher ab.\n©NVV"));
        assertEquals("Die ÖPNV-Störungsmeldungen werden von Verkehrsverbünden in Hessen zur Verfügung gestellt."
                + " Alle Angaben ohne Gewähr.", rows.get(16));
        LinearLayoutManager layout = (LinearLayoutManager) list(page).getLayoutManager();
        // The first child of the sign view in row 2 must have been created from the slippery-road
        // drawable.
        ImageView slipSign = (ImageView) Host.find(layout.findViewByPosition(2), TrafficInfoIcon.class).getChildAt(0);
        assertEquals(R.drawable.ic_traffic_alert_sign_schleudergefahr, shadowOf(slipSign.getDrawable()).getCreatedFromResId());
        // Row index of the X17 bus message. It must start below the visible area, so the jump from
        // the overview is measurable.
        int busX17 = 11;
        assertTrue(rows.get(busX17).contains("Bus X17: Haltestelle verlegt"));
        assertTrue(layout.findLastVisibleItemPosition() < busX17);
        tap(layout.findViewByPosition(0), "X17");
        // The list scrolls down just far enough: the message is the last row shown.
        assertTrue(Host.runUntil(() -> layout.findLastVisibleItemPosition() == busX17, 2_000));

        // URL_CONFIG is static and shared by later tests, so the messages URL is saved here and
        // put back in finally.
        String messages = ServiceUrlLoader.URL_CONFIG.getTransport().getMessages();
        try {
            // A feed without messages: the routes feed has no "messages" key.
            ServiceUrlLoader.URL_CONFIG.getTransport().setMessages(ServiceUrlLoader.URL_CONFIG.getTransport().getAllRoutes());
            list(page).scrollToPosition(0);
            Host.run(100);
            Host.pullToRefresh(activity().getSwipeRefreshLayout());
            // A feed without messages must show the empty-feed text.
            page("Es liegen keine Verkehrsmeldungen vor.");
        } finally {
            ServiceUrlLoader.URL_CONFIG.getTransport().setMessages(messages);
        }
    }

    @Test
    public void chosenFavoritesAreStoredAndFilterTheirPageAndTheLastTabIsRemembered() {
        openTraffic();
        TransportMessagesView page = page(NO_FAVORITES);
        // The edit hint shows only while no favourite is chosen; after one is saved it must be
        // gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ottoEditFavoritesHint).getVisibility());

        View sheet = openChooser();
        // The chooser lists the three sources in the same order as the message pages.
        assertEquals(List.of("Straßenverkehr", "RMV", "NVV"), Host.texts(sheet).subList(0, 3));
        tap(sheet, "Autobahn 7");
        sheet.findViewById(R.id.saveButton).performClick();
        // Saving closes the dialog, and the chosen route is then in preferences.
        assertNull(Host.shownDialog());
        assertEquals(Set.of(route(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "7")), favorites());
        page = page("Zu den Favoriten liegen keine Verkehrsmeldungen vor.");
        assertEquals(View.GONE, page.findViewById(R.id.ottoEditFavoritesHint).getVisibility());

        // The stored route comes preselected, so a tap takes it out again.
        sheet = openChooser();
        tap(sheet, "Autobahn 7");
        tap(sheet, "Autobahn 5");
        ((TabLayout) sheet.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Half a second lets the sheet switch to its RMV tab before the S1 route is tapped.
        Host.run(500);
        tap(sheet, "S-Bahn S1");
        sheet.findViewById(R.id.saveButton).performClick();
        // Stored with identifier "S1", although its label reads "S-Bahn S1".
        assertEquals(Set.of(route(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "5"),
                route(TransportType.LOCAL_TRAIN, TransportSource.PUBLIC_TRANSPORT_RMV, "S1")), favorites());
        List<String> rows = rows(page("A5 Kassel Richtung Frankfurt"));
        // Six rows: overview, road header, A5 message, RMV header, S1 message and the footer.
        assertEquals(6, rows.size());
        assertEquals("Straßenverkehr | A5 | RMV | S1", rows.get(0));
        assertTrue(rows.get(4).contains("S1: Bauarbeiten"));

        // Selecting tab 1 and then relaunching must reopen the pager on page 1.
        activity().getTabLayout().getTabAt(1).select();
        Host.run(500);
        finish();
        openTraffic();
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void legacyFavoriteIdsBecomeRoutesUnderTheNewKeyWhenTheTrafficTabOpens() {
        // Stored under the old key as ids joining type, source and identifier. Opening the tab
        // must turn them into routes under the new storage and remove the old key.
        preferences().edit().putStringSet("favoriteTransportRouteIds",
                Set.of("FREEWAYPRIVATE_TRANSPORT5", "BUSPUBLIC_TRANSPORT_NVV100")).commit();
        openTraffic();

        List<String> rows = rows(page("Bus 100: geänderte Abfahrtszeiten"));
        assertEquals("Straßenverkehr | A5 | NVV | 100", rows.get(0));
        assertTrue(rows.get(2).contains("A5 Kassel Richtung Frankfurt"));
        assertEquals(Set.of(route(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "5"),
                route(TransportType.BUS, TransportSource.PUBLIC_TRANSPORT_NVV, "100")), favorites());
        assertFalse(preferences().contains("favoriteTransportRouteIds"));
    }
}
