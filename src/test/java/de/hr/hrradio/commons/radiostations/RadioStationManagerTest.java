/*
 * Tests listener handling on the shared RadioStationManager. One listener stays registered, a
 * second is added and removed again, and then HR3 is selected by index. The counts show that
 * adding a listener calls it at once with the selected station, and that a removed listener hears
 * nothing afterwards. The finally block removes the listener and puts the earlier station back for
 * later tests.
 */
package de.hr.hrradio.commons.radiostations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RadioStationManagerTest {

    @Test
    public void stationChangeReachesRegisteredListenersOnly() {
        RadioStationManager manager = RadioStationManager.getInstance();
        Station before = manager.getSelectedStation();
        final List<Station> told = new ArrayList<>(), toldRemoved = new ArrayList<>();
        RadioStationManager.RadioStationManagerListener listener = new RadioStationManager.RadioStationManagerListener() {
            @Override
            public void onStationChange(Station newStation) {
                told.add(newStation);
            }
        };
        RadioStationManager.RadioStationManagerListener removed = new RadioStationManager.RadioStationManagerListener() {
            @Override
            public void onStationChange(Station newStation) {
                toldRemoved.add(newStation);
            }
        };
        manager.addListener(listener);
        // Even after removal this listener has been called once, by the call that happens when a
        // listener is added.
        manager.addListener(removed);
        manager.removeListener(removed);
        try {
            // As AudioServiceUiConnector.switchTo selects a station.
            Station hr3 = manager.getStation(Station.StationID.HR3);
            manager.setSelectedStationIndex(manager.getStationIndex(hr3));

            assertSame(hr3, manager.getSelectedStation());
            // Two calls: one with the old station when the listener was added, and one for the
            // change to HR3.
            assertEquals(2, told.size());
            assertSame(before, told.get(0));
            assertSame(hr3, told.get(1));
            assertEquals(1, toldRemoved.size());
        } finally {
            // Without this, the listener would outlive the test on the singleton and record later
            // tests' changes.
            manager.removeListener(listener);
            manager.setSelectedStationIndex(manager.getStationIndex(before));
        }
    }
}
