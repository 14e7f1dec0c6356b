/*
 * Launches the app to the radio screen, switches its pager to the second page with the EpgView,
 * and keeps the day strip and programme adapter in fields for the helpers. startsOn tells which
 * day is loaded by comparing the first programme's start with local midnight of today plus the
 * given days. The tests tap day cards, whose selection is checked by stroke width. They also
 * change the station through the RadioStationManager singleton and restore it afterwards.
 */
package de.hr.hrradio.radio.epg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;

import de.hr.hrradio.Backend;
import de.hr.hrradio.Host;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpgViewTest {

    private ActivityController<RootActivity> controller;
    private ViewPager pager;
    private RecyclerView days;
    private EpgAdapter programmes;

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /** Starts the app and shows the "Programm" page once today's programmes have loaded. */
    private void showProgramme() {
        controller = Host.launchToRadio();
        RootActivity activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
        // Passing false switches without animation, so the page is in place at once.
        pager.setCurrentItem(1, false);
        EpgView page = Host.find(pager, EpgView.class);
        days = page.findViewById(R.id.dayRecyclerView);
        programmes = (EpgAdapter) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter();
        assertTrue(Host.runUntil(() -> startsOn(0), 20_000));
    }

    /** Whether the list holds the programmes of today plus the given days. */
    private boolean startsOn(int plusDays) {
        // For startsOn(1), the expected start is tomorrow's midnight in the system zone, as epoch
        // milliseconds; an empty list never matches.
        long start = LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return !programmes.getRadioProgramTeasers().isEmpty()
                && programmes.getRadioProgramTeasers().get(0).getStartingMs() == start;
    }

    private MaterialCardView day(int position) {
        // findViewHolderForAdapterPosition gives null for a card that is not laid out, so day only
        // works for cards on screen.
        return days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.dayCardView);
    }

    private void assertOnlySelected(int position) {
        // Only positions 4 to 8 are checked, the cards around today; exactly the given one must
        // have a stroke.
        for (int i = 4; i <= 8; i++) {
            assertEquals("day " + i, i == position, day(i).getStrokeWidth() > 0);
        }
    }

    @Test
    public void theProgrammeShowsTodayLoadsAPickedDayAndATapOpensTheProgramme() {
        showProgramme();
        // Thirteen cards with today at position 6 leaves six days on each side: 6 + 1 + 6.
        assertEquals(13, days.getAdapter().getItemCount());
        assertEquals("Heute", ((TextView) day(6).findViewById(R.id.dayTextView)).getText().toString());
        assertOnlySelected(6);
        // Lets the loaded programmes bind before their texts are read.
        Host.run(500);
        assertTrue(Host.texts(pager).contains("Nachrichten in der Nacht"));

        // The card after today loads tomorrow's programmes.
        day(7).performClick();
        assertTrue(Host.runUntil(() -> startsOn(1), 20_000));
        assertOnlySelected(7);

        RecyclerView list = (RecyclerView) Host.find(pager, EpgView.class).findViewById(R.id.recyclerView);
        Host.run(500);
        // Taps the first programme of that day; its card opens the document page with the
        // programme's webviewUrl.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DocumentWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Backend.start() + "pages/hrinfo/sendungen.html", started.getStringExtra("webviewUrl"));
    }

    @Test
    public void aStationChangeLoadsTheNewStationsProgrammeForToday() {
        showProgramme();
        // Picking a day other than today first makes the return to today after the station change
        // observable.
        day(8).performClick();
        assertTrue(Host.runUntil(() -> startsOn(2), 20_000));

        RadioStationManager stations = RadioStationManager.getInstance();
        int before = stations.getSelectedStationIndex();
        // The station index is restored even when an assertion fails, since the manager is shared.
        try {
            stations.setSelectedStationIndex(0);
            Station hr1 = stations.getSelectedStation();
            // The adapter must hold the new station and start today again.
            assertTrue(Host.runUntil(() -> programmes.getStation() == hr1 && startsOn(0), 20_000));
            assertEquals(Backend.start() + "pages/hr1/sendungen.html", programmes.getRadioProgramTeasers().get(0).getWebviewUrl());
            // The station change sets the pager back to its first page.
            assertEquals(0, pager.getCurrentItem());
            pager.setCurrentItem(1, false);
            Host.run(500);
            // On returning to the programme page, today is selected again.
            assertOnlySelected(6);
        } finally {
            stations.setSelectedStationIndex(before);
        }
    }
}
