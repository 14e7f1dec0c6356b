/*
 * Shows all transport messages in one card as a nested grid. Messages are grouped by source, and
 * each source other than UNKNOWN becomes a section with a full-width header and one cell per
 * distinct route. The constructor works out the column count once from the parent width. bindData
 * derives each cell's width from that same count. Every bind clears the nested adapter and
 * rebuilds its sections. The item view's context is cast to Activity, so the view must be inflated
 * with an Activity context.
 */
package de.hr.hrradio.traffic.view.message.overview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.util.TransportUtil;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportRouteViewHolder;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportSourceSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TransportOverviewViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Lower bound on grid columns, applied when the width would give fewer.
	 */
	private final int MIN_SPAN_COUNT = 5;
	/**
	 * Minimum cell width in dp, used only to derive how many columns fit.
	 */
	private final int MIN_CLUSTER_ITEM_SIZE_DP = 70;

	private MaterialCardView cardView;
	private RecyclerView recyclerView;

	private WindowUtil windowUtil;
	private DpPixelUtil dpPixelUtil;
	private final Context context;

	private int parentViewWidthPx;
	private int spanCount;
	private SectionedRecyclerViewAdapter recyclerViewAdapter;
	private TransportRouteViewHolder.OnClickListener onClickListener;

	public TransportOverviewViewHolder(View itemView, TransportRouteViewHolder.OnClickListener onClickListener, int parentViewWidthPx) {
		super(itemView);

		context = itemView.getContext();

		this.onClickListener = onClickListener;
		this.parentViewWidthPx = parentViewWidthPx;
		dpPixelUtil = new DpPixelUtil(context);
		// Throws ClassCastException if the context is not an Activity.
		windowUtil = new WindowUtil((Activity) context);

		init(itemView);
	}

	private void init(View itemView) {
		initLayout(itemView);

		// Order matters here. initLayout must run first because calculateSpanCount reads
		// cardView's layout params. spanCount must be set before initRecyclerView, which passes it
		// to the GridLayoutManager.
		spanCount = calculateSpanCount();
		initRecyclerView();
	}

	private void initLayout(View itemView) {
		cardView = (MaterialCardView) itemView.findViewById(R.id.cardView);

		recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
		// Lets the outer list handle scrolling instead of the inner grid.
		recyclerView.setNestedScrollingEnabled(false);
	}

	private void initRecyclerView() {
		recyclerViewAdapter = new SectionedRecyclerViewAdapter();
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
		// Section headers (view type 0) span the whole row, route items take one cell
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(final int position) {
				if (recyclerViewAdapter.getSectionItemViewType(position) == 0) {
					return spanCount;
				} else {
					return 1;
				}
			}
		});
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(recyclerViewAdapter);
	}

	private int calculateSpanCount() {
		// Casts to LinearLayout.LayoutParams, so the card's parent must be a LinearLayout or this
		// throws.
		int leftMargin = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).leftMargin;
		int rightMargin = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).rightMargin;

		float contentWidth = (parentViewWidthPx - (leftMargin + rightMargin));
		// Truncating division gives the column count. Example: a 1440 px parent with 16 px margins
		// each side, where dpToPx(70) returns 210, gives 1408 / 210 = 6.7, so 6 columns. A 1080 px
		// parent gives 4.99, so 4, which is then raised to 5.
		int spanCount = (int) (contentWidth / dpPixelUtil.dpToPx(MIN_CLUSTER_ITEM_SIZE_DP));
		// The <= check also covers 0 or negative results, such as when the parent width is 0.
		if (spanCount <= MIN_SPAN_COUNT) {
			spanCount = MIN_SPAN_COUNT;
		}

		return spanCount;
	}

	private int calculateClusterItemSize() {
		// Reserves 20 dp per column before dividing. Example: 1408 px of content, 6 columns and 20
		// dp = 60 px gives (1408 − 360) / 6 = 174.67, truncated to 174 px per cell.
		int dividerMargin = 20;

		int leftMargin = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).leftMargin;
		int rightMargin = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).rightMargin;
		float contentWidth = (parentViewWidthPx - (leftMargin + rightMargin) - (dpPixelUtil.dpToPx(dividerMargin) * spanCount));

		float clusterItemSize = contentWidth / spanCount;
		return (int) clusterItemSize;
	}

	public void bindData(List<TransportMessage> transportMessages) {
		int itemSize = calculateClusterItemSize();

		// Without this, each rebind of the holder would stack new sections on top of the old ones.
		recyclerViewAdapter.removeAllSections();

		Map<TransportSource, List<TransportMessage>> messagesGroupedBySource = TransportUtil.groupMessagesBySource(transportMessages);
		List<TransportSource> transportSources = TransportUtil.sortTransportSources(messagesGroupedBySource.keySet());
		for (TransportSource transportSource : transportSources) {
			// Messages from the UNKNOWN source do not appear in the overview.
			if (transportSource != TransportSource.UNKNOWN) {
				TransportSourceSection routesSection = new TransportSourceSection(transportSource, itemSize, onClickListener);
				routesSection.setData(convertToTransportRoutes(messagesGroupedBySource.get(transportSource)));
				recyclerViewAdapter.addSection(routesSection);
			}
		}

		recyclerViewAdapter.notifyDataSetChanged();
	}

	private List<TransportRoute> convertToTransportRoutes(List<TransportMessage> transportMessages) {
		List<TransportRoute> transportRoutes = new ArrayList<>();
		for (TransportMessage message : transportMessages) {
			TransportRoute transportRoute = message.getRoute();
			// Skips messages that have no route, or whose route has no type.
			if (transportRoute != null && transportRoute.getType() != null) {
				TransportType type = transportRoute.getType();
				// Routes of an NA type are only added once per type
				if (!transportRoutes.contains(transportRoute) && !(isNaType(type) && containsTransportType(transportRoutes, type))) {
					transportRoutes.add(transportRoute);
				}
			}
		}

		return TransportUtil.sortTransportRoutes(new ArrayList<>(transportRoutes));
	}

	private boolean isNaType(TransportType transportType) {
		return TransportType.NA_TYPES.contains(transportType);
	}

	private boolean containsTransportType(Collection<TransportRoute> transportRoutes, TransportType transportType) {
		for (TransportRoute route : transportRoutes) {
			// Compares types with ==, that is, by reference.
			if (route.getType() == transportType) {
				return true;
			}
		}

		return false;
	}
}
