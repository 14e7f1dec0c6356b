package de.hr.hrradio.commons.playlist.service;

import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;

/**
 * Told when the tracks of any station changed.
 */
public interface StationTracksListener {

	void stationTracksChanged(StationGroupedTracks stationGroupedTracks);
}
