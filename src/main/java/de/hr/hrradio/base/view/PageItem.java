package de.hr.hrradio.base.view;

import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * A page of the Radio tab's pager; the page is itself the view.
 */
public interface PageItem extends Reloadable {

    Station getStation();

    /** Shows the given station's content; reloads when it differs from the current one. */
    void setStation(Station station);

    DataLoadingManager getDataLoadingManager();

    String getPageTitle();

    /** Sends the page impression of this page. */
    void trackPI();

    void releaseRessources();
}
