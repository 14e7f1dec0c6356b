/*
 * Receives playlist messages from a web socket and turns each into TimeGroupedTracks. It marks
 * which times are reliable, builds the artist display text, keeps the latest tracks per station
 * and passes them to listeners. connect builds the socket manager once, or again after the socket
 * closed. Each incoming text flows through handleSocketMessage and handlePlaylistSocketMessage to
 * fireTracksChanged. New listeners are first replayed the tracks already stored.
 */
package de.hr.hrradio.commons.playlist.service;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.modules.websocket.WebSocketManager;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Falls noch nicht geschehen: WebSocket zum Server aufbauen und Msgs besorgen
 * Playlist-Msgs in TimeGroupedTracks mappen und nach Station gruppieren
 * Listener werden mit den befüllten TimeGroupedTracks benachrichtigt
 */
public class TrackPushReceiver {

	private List<TimeGroupedTracksListener> timeGroupedTracksListeners = new ArrayList<>();
	/**
	 * Holds only the latest message per station; each new one replaces the old.
	 */
	private StationGroupedTracks stationGroupedTracks = new StationGroupedTracks();

	private WebSocketManager webSocketManager;

	public void connect() {
		// Erste Verbindung oder Verbindung wurde geschlossen -> neu aufbauen
		if (webSocketManager == null || webSocketManager.isWebSocketClosed()) {
			webSocketManager = new WebSocketManager(ServiceUrlLoader.URL_CONFIG.getPlaylistWSv2(), new WebSocketListener() {
				@Override
				public void onMessage(WebSocket webSocket, String text) {
					try {
						handleSocketMessage(text);
					} catch (Exception e) {
						Log.e(TrackPushReceiver.class.getName(), "Socket onMessage konnte nicht verarbeitet werden", e);
					}
				}
			});
		}
	}

	public void disconnect() {
		if (webSocketManager != null) {
			webSocketManager.closeWebSocketConnection();
		}
	}

	private void handleSocketMessage(String message) throws JSONException, IOException {
		JSONObject jsonObject = new JSONObject(message);
		// optString gives an empty string when type is missing, so such messages, voting messages
		// and any type other than playlist are ignored.
		String msgType = jsonObject.optString("type");

		switch (msgType) {
			case "voting":
				break;
			case "playlist":
				handlePlaylistSocketMessage(message);
				break;
		}
	}

	private void handlePlaylistSocketMessage(String message) throws IOException {
		Log.i(TrackPushReceiver.class.getName(), "handlePlaylistSocketMessage");

		ObjectMapper m = new ObjectMapper();
		// Enum values the app does not know are read as the enum's default instead of failing the
		// whole message.
		m.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
		TimeGroupedTracks tracks = m.readValue(message, TimeGroupedTracks.class);

		// Messages without a station are dropped without storing or notifying.
		if(tracks == null || tracks.getStation() == null) {
			return;
		}

		// Both steps change the tracks before they are stored and sent, so listeners only see
		// processed tracks.
		calculateReliableTcs(tracks);
		calculateArtistDisplayString(tracks);

		stationGroupedTracks.put(tracks.getStation().getId(), tracks);
		fireTracksChanged(tracks);
	}

	/**
	 * Vergangene und aktuelle Tracks haben zuverlässige Zeiten, kommende nicht
	 */
	private void calculateReliableTcs(TimeGroupedTracks tracks) {
		for(Track t : tracks.getNext()) {
			t.setReliableTcs(false);
		}

		for(Track t : tracks.getPrevious()) {
			t.setReliableTcs(true);
		}

		if(tracks.getCurrent() != null) {
			tracks.getCurrent().setReliableTcs(true);
		}
	}

	private void calculateArtistDisplayString(TimeGroupedTracks tracks) {
		boolean hr2 = tracks.getStation().getId() == Station.StationID.HR2;

		calculateArtistDisplayString(tracks.getNextDesc(), hr2);
		calculateArtistDisplayString(tracks.getPreviousDesc(), hr2);
		if(tracks.getCurrent() != null) {
			calculateArtistDisplayString(Collections.singletonList(tracks.getCurrent()), hr2);
		}
	}

	private void calculateArtistDisplayString(List<Track> tracks, boolean hr2) {
		for(Track t : tracks) {
			// The text is joined only for HR2 with a non-blank composer and a non-null artist,
			// e.g. composer A and artist B give "A · B"; in every other case the artist alone is
			// used, which may be null.
			if(hr2 && t.getComposer() != null && !t.getComposer().trim().isEmpty() && t.getArtist() != null) {
				t.setArtistDisplayString(t.getComposer() + " · " + t.getArtist());
			} else {
				t.setArtistDisplayString(t.getArtist());
			}
		}
	}


	public void addTimeGroupedTracksListener(TimeGroupedTracksListener listener) {
		// The listener is added first and then receives every stored station's tracks at once, on
		// the caller's thread.
		timeGroupedTracksListeners.add(listener);

		// initial fields on add
		for (Station.StationID id : stationGroupedTracks.getStationIDs()) {
			listener.tracksChanged(stationGroupedTracks.getTimeGroupedTracks(id));
		}
	}

	public void removeTimeGroupedTracksListener(TimeGroupedTracksListener listener) {
		timeGroupedTracksListeners.remove(listener);
	}

	private void fireTracksChanged(TimeGroupedTracks timeGroupedTracks) {
		for (TimeGroupedTracksListener listener : timeGroupedTracksListeners) {
			listener.tracksChanged(timeGroupedTracks);
		}
	}

	public TimeGroupedTracks getTimeGroupedTracks(Station.StationID stationID) {
		// Returns what StationGroupedTracks holds for the station, that is, the tracks of the last
		// stored message.
		return stationGroupedTracks.getTimeGroupedTracks(stationID);
	}

}
