/*
 * Shows the radio timeline in a RecyclerView: live program teasers as big rows, other teasers as
 * small rows, and tracks as title rows. It wires clicks to playback control or document opening.
 * The row list is either replaced wholesale by setRadioTimelineWrapper, or patched in place by
 * syncRadioTimelineWrappers. The patching inserts, updates and removes rows with fine-grained
 * notifications so unchanged rows are not rebound. Index helpers let callers scroll to the current
 * or active track.
 */
package de.hr.hrradio.radio.timeline.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.document.DocumentUtil;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.radio.epg.view.BigProgramTeaserViewHolder;
import de.hr.hrradio.radio.epg.view.ProgramTeaserViewHolder;
import de.hr.hrradio.radio.epg.view.SmallProgramTeaserViewHolder;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    class ViewType {
        public static final int TITLE = 1;
        public static final int RADIO_PROGRAM = 2;
        public static final int RADIO_PROGRAM_SMALL = 3;
    }

    private final AudioPlaybackController audioPlaybackController;
    private final Context context;
    /**
     * The list passed to setRadioTimelineWrapper is stored by reference, and sync mutates it in
     * place, so the caller's list changes along with the adapter.
     */
    private List<RadioTimelineWrapper> radioTimelineWrappers = new ArrayList<>();
    private Station station;

    public TimelineAdapter(Context context, AudioPlaybackController audioPlaybackController) {
        this.context = context;
        this.audioPlaybackController = audioPlaybackController;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type yields null; getItemViewType only returns these three values.
        switch (viewType) {
            case ViewType.TITLE:
                return createRadioTrackTeaserViewHolder(parent);
            case ViewType.RADIO_PROGRAM_SMALL:
                return createSmallProgramViewHolder(viewType, parent);
            case ViewType.RADIO_PROGRAM:
                return createBigProgramViewHolder(viewType, parent);
        }
        return null;
    }

    private TrackTeaserViewHolder createRadioTrackTeaserViewHolder(ViewGroup parent) {
        TrackTeaserViewHolder viewHolder = new TrackTeaserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_track_teaser, parent, false));
        viewHolder.setOnClickListener(new TrackTeaserViewHolder.OnClickListener() {
            @Override
            public void onTrackClick(Track track) {
                // Checks run in order. A present track switches to the live stream, and any other
                // jumpable track is jumped to by id. A non-jumpable future track shows one German
                // toast, and every other non-jumpable track shows a legal-restriction toast.
                if (track.getState() == Track.State.PRESENT) {
                    audioPlaybackController.playLive();
                } else if (track.isJumpable()) {
                    audioPlaybackController.jumpToTrack(track.getId());
                } else if (track.getState() == Track.State.FUTURE) {
                    Toast.makeText(context, "Zukünftige Titel können nicht angesprungen werden", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Aus rechtlichen Gründen können Musiktitel nicht direkt angesprungen werden", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onJumpToStartClick(Track track) {
                audioPlaybackController.jumpToTrack(track.getId());
            }
        });
        return viewHolder;
    }

    private ProgramTeaserViewHolder createBigProgramViewHolder(int viewType, final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_radio_program_teaser, parent, false);
        ProgramTeaserViewHolder viewHolder = new BigProgramTeaserViewHolder(view);
        viewHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(RadioProgramTeaser radioProgramTeaser) {
                // The parent's context is captured here; both program layouts open the Sophora
                // document with the RADIO tracking level.
                openDocument(parent.getContext(), radioProgramTeaser);
            }
        });
        return viewHolder;
    }

    private ProgramTeaserViewHolder createSmallProgramViewHolder(int viewType, final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_small_radio_program_teaser, parent, false);
        ProgramTeaserViewHolder viewHolder = new SmallProgramTeaserViewHolder(view);
        viewHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(RadioProgramTeaser radioProgramTeaser) {
                openDocument(parent.getContext(), radioProgramTeaser);
            }
        });
        return viewHolder;
    }

    private void openDocument(Context context, TeaserBase teaserBase) {
        DocumentUtil.openSophoraDocument(context, teaserBase, true, WandaLevel2.RADIO);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the holder with whatever it showed before.
        RadioTimelineWrapper radioTimelineWrapper = radioTimelineWrappers.get(position);
        if (radioTimelineWrapper == null) {
            return;
        }
        if (holder instanceof ProgramTeaserViewHolder) {
            if (radioTimelineWrapper.getRadioProgramTeaser() != null) {
                ((ProgramTeaserViewHolder) holder).bindData(radioTimelineWrapper.getRadioProgramTeaser(), station);
            }
        }
        if (holder instanceof TrackTeaserViewHolder) {
            Track track = radioTimelineWrapper.getRadioTrack();
            if (track != null) {
                // A track is last of its group when it is the final row or the next row has no
                // track. For example, in [P1, T1, T2, P2], T2 at position 2 is followed by P2, so
                // it is last; T1 is not.
                boolean isLastOfGroup = (position + 1 >= radioTimelineWrappers.size()) || radioTimelineWrappers.get(position + 1).getRadioTrack() == null;
                ((TrackTeaserViewHolder)holder).binData(track, station, isLastOfGroup, audioPlaybackController.getAudioServiceUiConnector().isRunning());
            }
        }
    }

    @Override
    public int getItemCount() {
        return radioTimelineWrappers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The choice uses the teaser's live flag. When sync replaces a teaser whose flag changed
        // and calls notifyItemChanged, the RecyclerView re-queries this method and switches
        // between big and small layouts.
        RadioTimelineWrapper radioTimelineWrapper = radioTimelineWrappers.get(position);
        if (radioTimelineWrapper.getRadioProgramTeaser() != null) {
            if (radioTimelineWrapper.getRadioProgramTeaser().isLive()) {
                return ViewType.RADIO_PROGRAM;
            } else {
                return ViewType.RADIO_PROGRAM_SMALL;
            }

        } else {
            return ViewType.TITLE;
        }
    }

    /**
     * The list reference is replaced and the whole view refreshed, with no per-item animation.
     */
    public void setRadioTimelineWrapper(List<RadioTimelineWrapper> radioTimelineWrappers, Station station) {
        this.station = station;
        this.radioTimelineWrappers = radioTimelineWrappers;
        notifyDataSetChanged();
    }

    /**
     * Add & sync radio timelines with current radio timelines (adjust only new & updated entries instead of complete timelines list).
     */
    public void syncRadioTimelineWrappers(List<RadioTimelineWrapper> radioTimelineWrappersToSync) {
        // Adding and updating run first so that new rows are positioned relative to rows still
        // present; removal then drops whatever the incoming list no longer has.
        addAndUpdate(radioTimelineWrappersToSync);
        removeUnused(radioTimelineWrappersToSync);
    }

    /**
     * Adds or updates existing entries.
     */
    private void addAndUpdate(List<RadioTimelineWrapper> radioTimelineWrappersToSync) {
        // index is the insertion cursor: a new entry goes right after the last matched existing
        // entry, keeping the incoming order. For example, current [A,C] synced with [A,B,C] works
        // as follows. A is found at 0, so the cursor moves to 1. B is missing, so it is inserted
        // at 1 and the cursor moves to 2. C is found at 2 and left unchanged.
        int index = 0;

        for (RadioTimelineWrapper wrapper : radioTimelineWrappersToSync) {
            int existingWrapperIndex = radioTimelineWrappers.indexOf(wrapper);
            if (existingWrapperIndex == -1) {
                radioTimelineWrappers.add(index, wrapper);
                notifyItemInserted(index);
                index++;
            } else {
                // Update only when the entries differ including the track's state
                if (!radioTimelineWrappers.get(existingWrapperIndex).equals(wrapper, false)) {
                    radioTimelineWrappers.set(existingWrapperIndex, wrapper);
                    notifyItemChanged(existingWrapperIndex);
                }
                index = existingWrapperIndex + 1;
            }
        }
    }


    /**
     * Removes RadioTimelineWrapper which are no longer contained in the list to sync.
     */
    private void removeUnused(List<RadioTimelineWrapper> radioTimelineWrappersToSync) {
        // Cannot delete when current trying to iterate over the items since we would get ConcurrentModificationException
        // Store objects to be deleted in own List an remove afterwards
        List<RadioTimelineWrapper> unusedEntries = new ArrayList<>();

        for (RadioTimelineWrapper entry : radioTimelineWrappers) {
            if (!radioTimelineWrappersToSync.contains(entry)) {
                unusedEntries.add(entry);
            }
        }

        // The index is looked up again for each entry because every removal shifts later
        // positions, and notifyItemRemoved must receive the position at the moment of removal.
        for (RadioTimelineWrapper entry : unusedEntries) {
            int index = radioTimelineWrappers.indexOf(entry);
            radioTimelineWrappers.remove(index);
            notifyItemRemoved(index);
        }
    }

    public List<RadioTimelineWrapper> getRadioTimelineWrappers() {
        return radioTimelineWrappers;
    }

    public Station getStation() {
        return station;
    }

    /**
     * Fetches the index of the first track which is not in the future.
     *
     * @return Index of the current or first past track, or null if there is none
     */
    public Integer getCurrentOrFirstPastTitleIndex() {
        // Teaser rows are skipped, so the result is the first track row, in list order, whose
        // state is anything but FUTURE.
        for (int i = 0; i < radioTimelineWrappers.size(); i++) {
            RadioTimelineWrapper entry = radioTimelineWrappers.get(i);
            if (entry.getRadioTrack() != null && !(entry.getRadioTrack().getState() == Track.State.FUTURE)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Fetches the index of the currently played track.
     *
     * @return Index of currently played track, or null if there is none
     */
    public Integer getActiveTrackIndex() {
        for (int i = 0; i < radioTimelineWrappers.size(); i++) {
            RadioTimelineWrapper entry = radioTimelineWrappers.get(i);
            // Only Track.isActive decides this; the track's state is not consulted.
            if (entry.getRadioTrack() != null && entry.getRadioTrack().isActive()) {
                return i;
            }
        }
        return null;
    }
}
