/*
 * Keeps one TimeGroupedTracks per station ID in a map, concurrent by default, which callers fill
 * with put and read per station or as key and value views.
 */
package de.hr.hrradio.commons.playlist.entity;

import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Structure:
 * <p/>
 * StationGroupedTracks
 * [stationId, TimeGroupedTracks]
 */
public class StationGroupedTracks implements Serializable
{

	private Map<Station.StationID, TimeGroupedTracks> stationTracks = new ConcurrentHashMap<>();


	public StationGroupedTracks()
	{
	}

	/**
	 * Uses the given map as is, so copy hands over a plain HashMap rather than a concurrent one.
	 */
	public StationGroupedTracks(Map<Station.StationID, TimeGroupedTracks> stationTracks)
	{
		this.stationTracks = stationTracks;
	}

	public void put(Station.StationID stationID, final TimeGroupedTracks timeGroupedTracks)
	{
		this.stationTracks.put(stationID, timeGroupedTracks);
	}

	public TimeGroupedTracks getTimeGroupedTracks(final Station.StationID stationID)
	{
		return stationTracks.get(stationID);
	}

	public StationGroupedTracks copy()
	{
		// Shallow: the map is new, but its TimeGroupedTracks values are shared with this instance.
		return new StationGroupedTracks(new HashMap<>(stationTracks));
	}

	public Collection<TimeGroupedTracks> getAllTitleSets()
	{
		// A live view of the map, not a snapshot; later puts show up in it.
		return stationTracks.values();
	}

	public Collection<Station.StationID> getStationIDs()
	{
		return stationTracks.keySet();
	}
}
