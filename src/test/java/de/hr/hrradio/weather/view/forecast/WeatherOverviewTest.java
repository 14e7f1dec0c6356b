/*
 * Tests the weather tab of the app under Robolectric, on a 360×640 dp xhdpi screen with native
 * graphics. Each test calls openWeather, which launches RootActivity through Host, selects the
 * weather item of the bottom navigation and waits for a visible WeatherOverview scroll view,
 * storing the controller and overview in fields. The @After hook ends whichever activity was
 * launched last. One test reads the forecast texts, picks another city and checks that a new
 * launch keeps it; the other checks that pull-to-refresh reloads the forecast.
 */
package de.hr.hrradio.weather.view.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;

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
public class WeatherOverviewTest {

    /**
     * Holds the activity of the latest openWeather call so that finish() can end it; it stays null
     * if a test fails before launching.
     */
    private ActivityController<RootActivity> controller;
    private WeatherOverview overview;

    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private View decor() {
        return controller.get().getWindow().getDecorView();
    }

    /** Starts the app, opens the weather tab and waits for the forecast; returns the shown texts. */
    private List<String> openWeather() {
        controller = Host.launchToRadio();
        controller.get().getBottomNavigationView().setSelectedItemId(R.id.navigation_weather);
        // The lambda also assigns the overview field as a side effect, so later steps can use it
        // once the condition holds.
        assertTrue(Host.runUntil(() -> (overview = Host.find(decor(), WeatherOverview.class)) != null
                && overview.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE, 20_000));
        return Host.texts(overview);
    }

    @Test
    public void startShowsFrankfurtThenTheChosenCityWhichTheNextStartReads() {
        List<String> texts = openWeather();
        assertEquals(List.of("Frankfurt", "Wettervorhersage Südhessen", "HEUTE", "20°", "11°", "sonnig",
                "leicht bewölkt", "klar", "MORGEN", "22°", "12°"), texts.subList(0, 11));
        assertTrue(texts.containsAll(List.of("DONNERSTAG", "wolkig", "FREITAG", "Aktualisiert am 14.05.24 um 06:30")));
        // The second-to-last text is taken to be the region's forecast description.
        assertTrue(texts.get(texts.size() - 2).startsWith("Südhessen liegt heute auf der Sonnenseite"));
        ImageView middayIcon = overview.findViewById(R.id.ivMiddayIcon).findViewById(R.id.weatherIcon);
        // Robolectric's shadow reports the resource that the midday icon's drawable was created
        // from.
        assertEquals(R.drawable.weater_icon_2, shadowOf(middayIcon.getDrawable()).getCreatedFromResId());

        // The click goes to the container inside the spinner, which opens the city list as a
        // ListView within the window's decor view.
        overview.findViewById(R.id.weatherCitySpinner).findViewById(R.id.container).performClick();
        assertTrue(Host.runUntil(() -> Host.find(decor(), ListView.class) != null, 5_000));
        ListView sheet = Host.find(decor(), ListView.class);
        Host.run(500);
        assertTrue(Host.texts(sheet).containsAll(List.of("Stadt auswählen..", "Bad Hersfeld", "Gießen", "Kassel")));
        // Only child views that currently exist are searched. The adapter position is the first
        // visible position plus the child index, so clicks stay correct if the list has scrolled.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (Host.texts(sheet.getChildAt(i)).contains("Kassel")) {
                sheet.performItemClick(sheet.getChildAt(i), sheet.getFirstVisiblePosition() + i, 0);
            }
        }
        // The ListView disappearing from the decor view marks the selection as applied.
        assertTrue(Host.runUntil(() -> Host.find(decor(), ListView.class) == null, 5_000));
        texts = Host.texts(overview);
        assertEquals(List.of("Kassel", "Wettervorhersage Nordhessen", "HEUTE", "15°", "7°", "bedeckt", "leichter Regen"),
                texts.subList(0, 7));
        assertEquals("kassel", PreferenceManager.getDefaultSharedPreferences(controller.get())
                .getString("weather.selectedCity.key", null));

        // Ends the first activity so the second launch has to restore Kassel from the stored
        // preference; the @After hook then ends the second controller.
        finish();
        texts = openWeather();
        assertEquals(List.of("Kassel", "Wettervorhersage Nordhessen"), texts.subList(0, 2));
        assertTrue(texts.get(texts.size() - 2).startsWith("In Nordhessen"));
    }

    @Test
    public void pullToRefreshReloadsTheForecast() {
        openWeather();
        assertNull(Host.find(decor(), ListView.class));
        Long loaded = overview.getDataLoadingManager().getInitializingTimestamp();
        Host.run(1_000);

        Host.pullToRefresh(controller.get().getSwipeRefreshLayout());
        // Requires both a changed timestamp and no load in progress, so the reload has both
        // started and finished.
        assertTrue(Host.runUntil(() -> !loaded.equals(overview.getDataLoadingManager().getInitializingTimestamp())
                && !overview.getDataLoadingManager().isInitializingInProgress(), 20_000));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.scrollView).getVisibility());
        assertEquals("Wettervorhersage Südhessen", Host.texts(overview).get(1));
    }
}
