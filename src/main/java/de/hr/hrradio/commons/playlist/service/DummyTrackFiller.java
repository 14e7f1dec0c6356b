/*
 * Post-processes the tracks of one station against its EPG program list so the playlist has no
 * holes. fillWithDummyTracks runs four steps in a fixed order on the shared TimeGroupedTracks.
 * First it drops tracks inside programs that hide song titles. Then it adds a whole-program EPG
 * track for each program without non-future tracks, bridges gaps of over two seconds between
 * neighbouring tracks, and extends from the current or latest track to the end of the live
 * program. Every added track is built by createFillTrack, which takes its title and image from the
 * program the track falls into.
 */
package de.hr.hrradio.commons.playlist.service;

import android.content.Context;

import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.ArtistImage;
import de.hr.hrradio.commons.playlist.entity.ArtistImageVariants;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil;

import java.util.ArrayList;
import java.util.List;

public class DummyTrackFiller {

	/**
	 * Gaps of at most 2000 ms between one track's end and the next track's start are left as they
	 * are; only larger gaps get a fill track.
	 */
	private static final int GAP_TRESHOLD_TO_FILL_MS = 2000;

	private final Context context;
	private final List<RadioProgramTeaser> radioPrograms;
	private final Station station;

	public DummyTrackFiller(Context context, List<RadioProgramTeaser> radioPrograms, Station station) {
		this.context = context;
		this.radioPrograms = radioPrograms;
		this.station = station;
	}

	public void fillWithDummyTracks(TimeGroupedTracks tracks) {
		Track.Type trackType = Track.Type.EPG;

		// Runs before any dummy is added, so dummies are never filtered out by this step.
		removeEditorialHidedTracks(tracks);
		fillEmptyRadioPrograms(tracks);
		fillGapsBetweenTracks(tracks, trackType);
		fillCurrent(tracks, trackType);
	}

	private void removeEditorialHidedTracks(TimeGroupedTracks tracks) {
		tracks.setPrevious(removeEditorialHidedTracks(tracks.getPreviousDesc()));
		// The current track is cleared rather than moved, which leaves getCurrent null for
		// fillCurrent to handle.
		if (tracks.getCurrent() != null && isEditorialHided(tracks.getCurrent())) {
			tracks.setCurrent(null);
		}
	}

	/**
	 * Returns a new list in the same order, holding the tracks whose associated program shows song
	 * titles or that have no associated program; the input list is not changed.
	 */
	private List<Track> removeEditorialHidedTracks(List<Track> tracks) {
		List<Track> out = new ArrayList<>();

		for (Track t : tracks) {
			if (!isEditorialHided(t)) {
				out.add(t);
			}
		}

		return out;
	}

	private void fillEmptyRadioPrograms(TimeGroupedTracks tracks) {
		for (RadioProgramTeaser p : radioPrograms) {
			List<Track> foundTracks = TrackUtil.findTracksForRadioProgram(tracks.getNonFutureTracksDesc(), p);

			// A program gets a dummy only if no non-future track matches it and both its start and
			// end are known; the dummy spans the whole program and is appended to the previous
			// list.
			if (foundTracks.isEmpty() && p.getStartingMs() != null && p.getEndingMs() != null) {
				Track t2 = createEpgTrack(p);
				tracks.getPreviousDesc().add(t2);
			}
		}
	}

	private void fillGapsBetweenTracks(TimeGroupedTracks tracks, Track.Type trackType) {
		// Sorting by time makes each pair i, i+1 neighbours; with fewer than two tracks the loop
		// does not run, and pairs with an unknown end or start are skipped.
		List<Track> l = TrackUtil.sortAscending(tracks.getNonFutureTracksDesc());

		for (int i = 0; i + 1 < l.size(); i++) {
			Track t1 = l.get(i);
			Track t2 = l.get(i + 1);

			if (t2.getStart() != null && t1.getEnd() != null) {
				// Example: t1 ends at 10000 and t2 starts at 13000, a gap of 3000 ms, so a fill
				// track is added; a gap of exactly 2000 is not filled.
				if (t2.getStart() - t1.getEnd() > GAP_TRESHOLD_TO_FILL_MS) {
					addFillTrackBetween(t1, t2, tracks, trackType);
				}
			}
		}
	}

	private void fillCurrent(TimeGroupedTracks tracks, Track.Type trackType) {
		RadioProgramTeaser curRp = RadioProgramUtil.findLive(radioPrograms);

		// Without a live program with a known end there is nothing to extend to.
		if (curRp == null || curRp.getEndingMs() == null) {
			return;
		}

		List<RadioProgramTeaser> futureRps = RadioProgramUtil.findFuture(radioPrograms);

		// With no future program, no current track and at least one previous track, the fill
		// starts at the end of the first entry of the previous list. Otherwise it starts at the
		// current track's end. Example: the current track ends at 1000 and the live program ends
		// at 5000, giving a fill track from 1000 to 5000.
		if (futureRps.isEmpty() && tracks.getCurrent() == null && !tracks.getPreviousDesc().isEmpty()) {
			Track prev = tracks.getPreviousDesc().get(0);

			if (prev.getEnd() != null) {
				Track t = createFillTrack(prev.getEnd(), curRp.getEndingMs(), trackType);
				tracks.getPreviousDesc().add(t);
			}
		} else {
			if (tracks.getCurrent() != null && tracks.getCurrent().getEnd() != null) {
				Track t = createFillTrack(tracks.getCurrent().getEnd(), curRp.getEndingMs(), trackType);
				tracks.getPreviousDesc().add(t);
			}
		}
	}

	private void addFillTrackBetween(Track t1, Track t2, TimeGroupedTracks tracks, Track.Type type) {
		// The +1 and -1 keep the fill track from sharing a millisecond with its neighbours, so
		// 10000 and 13000 give 10001 to 12999. If a program starts strictly inside that span, the
		// track is split at the program start. For example, a start at 12000 yields 10001 to 11999
		// and 12000 to 12999, so each part takes the title of its own program.
		Track fillTrack = createFillTrack(t1.getEnd() + 1, t2.getStart() - 1, type);
		RadioProgramTeaser rp = findRadioProgramWhereTrackIsOverlapping(fillTrack);

		if (rp != null) {
			Long originalEnd = fillTrack.getEnd();
			fillTrack.setEnd(rp.getStartingMs() - 1);
			tracks.getPreviousDesc().add(fillTrack);
			Track fillTrack2 = createFillTrack(rp.getStartingMs(), originalEnd, type);
			tracks.getPreviousDesc().add(fillTrack2);
		} else {
			tracks.getPreviousDesc().add(fillTrack);
		}
	}

	private Track createFillTrack(long start, long end, Track.Type type) {
		// The id uses the sum of start and end, e.g. 10001 and 11999 give #dummy22000.
		Track t = new Track("#dummy" + (start + end), type);
		t.setStart(start);
		t.setEnd(end);
		t.setTitle(getFallbackTitle(t));

		ImageTeaser imageTeaser = getFallbackImage(t);
		// Without a fallback image the track gets no artist image; otherwise the image's big and
		// small square URLs fill the L and S variants.
		if (imageTeaser != null) {
			ArtistImage artistImage = new ArtistImage();

			ArtistImageVariants artistImageVariants = new ArtistImageVariants();
			artistImageVariants.setL(imageTeaser.get1To1BigImageUrl());
			artistImageVariants.setS(imageTeaser.get1To1SmallImageUrl());
			artistImage.setVariants(artistImageVariants);

			t.setArtistImage(artistImage);
		}

		return t;
	}

	private Track createEpgTrack(RadioProgramTeaser r) {
		return createFillTrack(r.getStartingMs(), r.getEndingMs(), Track.Type.EPG);
	}

	private boolean isEditorialHided(Track t) {
		// A track counts as hidden only when its associated program exists and reports no song
		// title; tracks outside every program are kept.
		RadioProgramTeaser rp = TrackUtil.findAssociatedRadioProgram(radioPrograms, t);
		return rp != null && !rp.hasSongTitle();
	}

	private ImageTeaser getFallbackImage(Track t) {
		// Tracks of the HRINFO station never get a fallback image; for other stations the program
		// image wins over the image of the program's author.
		if (station.getId() == Station.StationID.HRINFO) {
			return null;
		}

		RadioProgramTeaser rp = TrackUtil.findAssociatedRadioProgram(radioPrograms, t);

		if (rp != null && rp.getImage() != null) {
			return rp.getImage();
		} else if (rp != null && rp.getAuthor() != null && rp.getAuthor().getImage() != null) {
			return rp.getAuthor().getImage();
		} else {
			return null;
		}
	}

	private String getFallbackTitle(Track t) {
		RadioProgramTeaser rp = TrackUtil.findAssociatedRadioProgram(radioPrograms, t);

		// Tracks outside every program get an empty title.
		return rp != null ? getFallbackTitle(rp) : "";
	}

	private String getFallbackTitle(RadioProgramTeaser rp) {
		String fallbackTitle = rp.getNoSongTitleText();
		// Uses the program's no-song-title text unless it is null or empty, and the program title
		// in that case.
		return (fallbackTitle != null && !fallbackTitle.isEmpty()) ? fallbackTitle : rp.getTitle();
	}

	private RadioProgramTeaser findRadioProgramWhereTrackIsOverlapping(Track t) {
		if (t.getStart() == null || t.getEnd() == null) {
			return null;
		}

		for (RadioProgramTeaser p : radioPrograms) {
			// Only a program start strictly between the track's start and end counts, so a program
			// starting exactly on either bound does not split the track; the first match in list
			// order is returned.
			if (p.getStartingMs() != null && t.getStart() < p.getStartingMs() && t.getEnd() > p.getStartingMs()) {
				return p;
			}
		}

		return null;
	}

}
