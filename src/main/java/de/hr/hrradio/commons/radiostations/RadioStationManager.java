/*
 * Holds the app-wide list of stations and the selected one, and notifies registered listeners when
 * the selection changes. The single instance is built on the first getInstance call. That call
 * fills the list from the RadioStationConstants factories in the order HR1, HR2, HR3, HR4, HRINFO,
 * YOUFM and selects HRINFO. Every index-based method depends on that order.
 */
package de.hr.hrradio.commons.radiostations;

import java.util.ArrayList;
import java.util.List;

public class RadioStationManager {

    private static RadioStationManager instance;

    private Station selectedStation;

    private List<Station> stations;

    private List<RadioStationManagerListener> listeners = new ArrayList<>();

    private RadioStationManager() {
        stations = new ArrayList<>();
        initStations();
    }

    public static RadioStationManager getInstance() {
        if (instance == null) {
            instance = new RadioStationManager();
        }
        return instance;
    }

    private void initStations() {
        stations.add(RadioStationConstants.createHR1());
        stations.add(RadioStationConstants.createHR2());
        stations.add(RadioStationConstants.createHR3());
        stations.add(RadioStationConstants.createHR4());
        stations.add(RadioStationConstants.createHRINFO());
        stations.add(RadioStationConstants.createYOUFM());

        selectedStation = getStationForBuildFlavor();
    }

    /**
     * Index 4 is HRINFO only because of the add order in initStations; reordering that method
     * changes which station this returns.
     */
    public Station getStationForBuildFlavor() {
        return stations.get(4); // hrinfo
    }

    public List<Station> getStations() {
        return stations;
    }

    public Station getSelectedStation() {
        return selectedStation;
    }

    public int getSelectedStationIndex() {
        return getStationIndex(selectedStation);
    }

    public int getStationIndex(Station station) {
        return stations.indexOf(station);
    }

    /**
     * This works on list positions. With HRINFO (index 4) selected, HR2 (index 1) gives -3. A
     * station not in the list, including a fresh factory instance, has index -1 and gives -5.
     */
    public int getDifferenceToSelectedStation(Station station) {
        return getDifferenceToSelectedStation(stations.indexOf(station));
    }

    public int getDifferenceToSelectedStation(int index) {
        return index - getSelectedStationIndex();
    }

    /**
     * An out-of-range index throws from List.get before the selection changes. On success,
     * listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    public void setSelectedStationIndex(int index) {
        this.selectedStation = getStations().get(index);
        for (RadioStationManagerListener listener : listeners) {
            listener.onStationChange(getStations().get(index));
        }
    }

    public Station getStation(Station.StationID id) {
        for (Station station : stations) {
            if (station.getId() == id) {
                return station;
            }
        }
        return null;
    }

    public int getSelectedStationLinkColorResId() {
        return getSelectedStation().getLinkColor();
    }

    /**
     * The new listener is called at once with the current station, so it needs no separate initial
     * query.
     */
    public void addListener(RadioStationManagerListener listener) {
        listeners.add(listener);

        //Send current station to listener
        listener.onStationChange(selectedStation);
    }

    public void removeListener(RadioStationManagerListener listener) {
        listeners.remove(listener);
    }

    public interface RadioStationManagerListener {

        public void onStationChange(Station newStation);
    }
}
