/*
 * Holds one channel's playlist as upcoming tracks, a current track and earlier tracks, read by
 * Jackson, which skips unknown JSON properties. The Desc methods sort through
 * TrackUtil.sortDescending and join next, current and previous into a single list that
 * getActiveTrack hands to TrackUtil. remove drops tracks of the given types from all three places,
 * and getStation resolves the channel string through RadioStationManager.
 */
package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeGroupedTracks implements Serializable
{
	private String channel;
	private List<Track> next = new ArrayList<>();
	private List<Track> previous = new ArrayList<>();
	private Track current;
	// optional
	private float lastUpdate;
	// optional
	private float serverTime;
	// optional
	private String cacheKey;
	// optional
	private String type;


	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getCacheKey()
	{
		return cacheKey;
	}

	public void setCacheKey(String cacheKey)
	{
		this.cacheKey = cacheKey;
	}

	public String getChannel()
	{
		return channel;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	public float getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(float lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public float getServerTime()
	{
		return serverTime;
	}

	public void setServerTime(float serverTime)
	{
		this.serverTime = serverTime;
	}

	public Track getCurrent()
	{
		return current;
	}

	public void setCurrent(Track current)
	{
		this.current = current;
	}

	public List<Track> getNextDesc()
	{
		// The sorted list replaces the stored one, so getNext returns this order afterwards too.
		next = TrackUtil.sortDescending(next);
		return next;
	}

	public void setNext(List<Track> next)
	{
		this.next = next;
	}

	public List<Track> getPreviousDesc()
	{
		// Same as getNextDesc: the stored previous list is replaced by its sorted form.
		previous = TrackUtil.sortDescending(previous);
		return previous;
	}

	public List<Track> getNext()
	{
		return next;
	}

	public List<Track> getPrevious()
	{
		return previous;
	}

	public void setPrevious(List<Track> previous)
	{
		this.previous = previous;
	}

	/**
	 * Returns tracks sorted from newest (top) to farest past (bottom)
	 *
	 * @return The List
	 */
	public List<Track> getAllTracksDesc()
	{
		List<Track> result = new ArrayList<>();

		// The result is next entries, then current if set, then previous entries; unlike the Desc
		// getters, the stored lists are left unchanged.
		if (!next.isEmpty())
		{
			result.addAll(TrackUtil.sortDescending(next));
		}
		if (current != null)
		{
			result.add(current);
		}
		result.addAll(TrackUtil.sortDescending(previous));

		return result;
	}

	/**
	 * Returns all tracks except future tracks, sorted from newest (top) to farest past (bottom)
	 *
	 * @return The List
	 */
	public List<Track> getNonFutureTracksDesc()
	{
		List<Track> result = new ArrayList<>();

		// Same as getAllTracksDesc without the next entries.
		if (current != null)
		{
			result.add(current);
		}
		result.addAll(TrackUtil.sortDescending(previous));

		return result;
	}

	public Track getActiveTrack()
	{
		return TrackUtil.getActiveTrack(getAllTracksDesc());
	}

	public Station getStation()
	{
		// Looks the station up through the shared RadioStationManager instance on every call;
		// nothing is cached here.
		return RadioStationManager.getInstance().getStation(Station.StationID.find(channel));
	}

	public void remove(final List<Track.Type> typeList)
	{
		// current is cleared only when its type is in the list; a null current is left alone.
		if (this.current != null && typeList.contains(this.current.getType()))
		{
			this.current = null;
		}
		// Both lists are reassigned to whatever TrackUtil.remove returns.
		this.previous = TrackUtil.remove(this.previous, typeList);
		this.next = TrackUtil.remove(this.next, typeList);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		TimeGroupedTracks that = (TimeGroupedTracks) o;
		// lastUpdate, serverTime and cacheKey are left out, so playlists that differ only in those
		// compare equal; the track lists compare through Track.equals, which includes state and
		// isActive.
		return Objects.equals(type, that.type) &&
				Objects.equals(channel, that.channel) &&
				Objects.equals(current, that.current) &&
				Objects.equals(next, that.next) &&
				Objects.equals(previous, that.previous);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type, channel, current, next, previous);
	}
}
