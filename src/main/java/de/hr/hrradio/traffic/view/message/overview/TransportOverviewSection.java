/*
 * Adds one row to a sectioned RecyclerView adapter, and that row's holder draws the whole
 * transport message list. setData only stores the list. The holder receives it when this row is
 * next bound, so new data shows up only after the adapter rebinds the row.
 */
package de.hr.hrradio.traffic.view.message.overview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportRouteViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class TransportOverviewSection extends Section {
	private List<TransportMessage> transportMessages = new ArrayList<>();
	private TransportRouteViewHolder.OnClickListener onClickListener;
	private int parentViewWidthPx;

	public TransportOverviewSection(TransportRouteViewHolder.OnClickListener onClickListener, int parentViewWidthPx) {
		super(SectionParameters.builder()
				.itemResourceId(R.layout.listrow_transport_overview)
				.build());

		this.onClickListener = onClickListener;
		this.parentViewWidthPx = parentViewWidthPx;
	}

	@Override
	public int getContentItemsTotal() {
		// The row count is 1 for any message count, including an empty list. All per-route layout
		// happens in the grid nested inside this single row.
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder getItemViewHolder(View view) {
		return new TransportOverviewViewHolder(view, onClickListener, parentViewWidthPx);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		TransportOverviewViewHolder overviewViewHolder = (TransportOverviewViewHolder) holder;
		// Hands over the list reference this section holds; nothing is copied here.
		overviewViewHolder.bindData(transportMessages);
	}

	public void setData(List<TransportMessage> transportMessages) {
		this.transportMessages = transportMessages;
	}
}
