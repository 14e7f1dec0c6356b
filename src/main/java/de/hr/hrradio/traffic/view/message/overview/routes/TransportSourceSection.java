/*
 * A section with a header for one transport source, followed by one item per route. Every item
 * holder it creates gets the cell size and listener passed to the constructor. setData replaces
 * the list that getContentItemsTotal and onBindItemViewHolder read, so it has to be called before
 * the adapter lays out. The list should not change afterwards without notifying the adapter.
 */
package de.hr.hrradio.traffic.view.message.overview.routes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class TransportSourceSection extends Section {
	private List<TransportRoute> transportRoutes = new ArrayList<>();
	private final TransportSource transportSource;
	private int clusterItemSize;
	private TransportRouteViewHolder.OnClickListener onClickListener;

	public TransportSourceSection(TransportSource transportSource, int clusterItemSize, TransportRouteViewHolder.OnClickListener onClickListener) {
		super(SectionParameters.builder()
				.itemResourceId(R.layout.listrow_transport_route)
				.headerResourceId(R.layout.listrow_transport_routes_section_header)
				.build());

		this.transportSource = transportSource;
		this.clusterItemSize = clusterItemSize;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getContentItemsTotal() {
		// An empty route list gives no item rows.
		return transportRoutes.size();
	}

	@Override
	public RecyclerView.ViewHolder getItemViewHolder(View view) {
		TransportRouteViewHolder viewHolder = new TransportRouteViewHolder(view, clusterItemSize);
		// The listener is attached once, when the holder is created, and stays through every
		// rebind.
		viewHolder.setOnClickListener(onClickListener);
		return viewHolder;
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		TransportRouteViewHolder viewHolder = (TransportRouteViewHolder) holder;
		// position is relative to this section, so it indexes straight into transportRoutes.
		viewHolder.bindData(transportRoutes.get(position));
	}

	@Override
	public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
		return new TransportSourceSectionHeaderViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
		TransportSourceSectionHeaderViewHolder headerViewHolder = (TransportSourceSectionHeaderViewHolder) holder;
		headerViewHolder.bindData(transportSource);
	}

	public void setData(List<TransportRoute> transportRoutes) {
		// Keeps the given reference without copying it, so later changes to that list change the
		// item count and binding.
		this.transportRoutes = transportRoutes;
	}
}
