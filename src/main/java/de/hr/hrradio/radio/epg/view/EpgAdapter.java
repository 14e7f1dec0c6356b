/*
 * RecyclerView adapter for the program-guide list. EpgView passes in a teaser list and a station
 * through setEpg, which replaces the data and triggers a full rebind. getItemViewType chooses the
 * row type, and onCreateViewHolder inflates the matching layout and routes clicks to open the
 * teaser as a Sophora document. onBindViewHolder then hands each teaser, together with the current
 * station, to its holder.
 */
package de.hr.hrradio.radio.epg.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.document.DocumentUtil;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;

import java.util.ArrayList;
import java.util.List;

public class EpgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Station station;
	private List<RadioProgramTeaser> radioProgramTeasers = new ArrayList<>();

	/**
	 * Row type codes returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	class ViewType {
		public static final int RADIO_PROGRAM = 2;
		public static final int RADIO_PROGRAM_SMALL = 3;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {

			case ViewType.RADIO_PROGRAM_SMALL:
				return createSmallProgramViewHolder(parent);
			case ViewType.RADIO_PROGRAM:
				return createBigProgramViewHolder(parent);

		}
		return null;
	}

	private ProgramTeaserViewHolder createBigProgramViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listrow_radio_program_teaser, parent, false);
		final ProgramTeaserViewHolder listRowRadioProgramTeaserHolder = new BigProgramTeaserViewHolder(view);
		listRowRadioProgramTeaserHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
			@Override
			public void onClick(RadioProgramTeaser radioProgramTeaser) {
				openDocument(parent.getContext(), radioProgramTeaser);
			}
		});
		return listRowRadioProgramTeaserHolder;
	}

	private ProgramTeaserViewHolder createSmallProgramViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listrow_small_radio_program_teaser, parent, false);
		// The small holder gets an 18 dp top margin converted to pixels for this context, while
		// the big holder passes no margin.
		final ProgramTeaserViewHolder listRowRadioProgramTeaserHolder = new SmallProgramTeaserViewHolder(view,
				new DpPixelUtil(parent.getContext()).dpToPx(18));
		listRowRadioProgramTeaserHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
			@Override
			public void onClick(RadioProgramTeaser radioProgramTeaser) {
				openDocument(parent.getContext(), radioProgramTeaser);
			}
		});
		return listRowRadioProgramTeaserHolder;
	}

	private void openDocument(Context context, TeaserBase teaser) {
		// Clicks on either row type end here and open the teaser through DocumentUtil under the
		// RADIO tracking level.
		DocumentUtil.openSophoraDocument(context, teaser, true, WandaLevel2.RADIO);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The position indexes straight into the list set by setEpg, and getItemCount reads the
		// same list, so the two stay in step after each notifyDataSetChanged.
		final RadioProgramTeaser item = radioProgramTeasers.get(position);
		if (holder instanceof ProgramTeaserViewHolder) {
			ProgramTeaserViewHolder viewHolder = (ProgramTeaserViewHolder) holder;
			viewHolder.bindData(item, station);
		}
	}

	@Override
	public int getItemCount() {
		return radioProgramTeasers.size();
	}

	public void setEpg(List<RadioProgramTeaser> radioProgramTeasers, Station station) {
		this.station = station;
		// The list reference is stored as given, so later changes the caller makes to it show up
		// at the next rebind.
		this.radioProgramTeasers = radioProgramTeasers;
		notifyDataSetChanged();
	}

	public List<RadioProgramTeaser> getRadioProgramTeasers() {
		return radioProgramTeasers;
	}

	public Station getStation() {
		return station;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position returns the small type, so all rows are built by
		// createSmallProgramViewHolder with the small layout.
		return ViewType.RADIO_PROGRAM_SMALL;
	}
}
