package de.hr.hrradio.commons.playlist.service;

import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;

/**
 * Told when one station's tracks, grouped by time, changed.
 */
public interface TimeGroupedTracksListener {

	void tracksChanged(TimeGroupedTracks timeGroupedTracks);
}
