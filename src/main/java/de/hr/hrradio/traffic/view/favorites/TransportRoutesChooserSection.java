/*
 * Shows the routes of one transport type as a list section, under a header with that type's title,
 * and tracks which routes the user has toggled. Each item view holder passes its clicks to
 * addRemoveToSelectedItems, which flips the route's membership in the selected list and then calls
 * the optional listener. Binding marks a row as selected when the selected list contains its
 * route. The selected list is shared by reference through its getter and setter, so outside code
 * and this section work on the same list object.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.util.TransportUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class TransportRoutesChooserSection extends Section {

    private TransportType transportType;
    private final List<TransportRoute> transportRoutes;
    /**
     * Starts as an empty list so contains checks work before any selection is set.
     */
    private List<TransportRoute> selectedTransportRoutes = new ArrayList<>();

    private int clusterItemSize;
    private TransportRoutesChooserSection.SelectionListener selectionListener;

    interface SelectionListener {
        void selectionChanged();
    }

    public TransportRoutesChooserSection(TransportType transportType, List<TransportRoute> transportRoutes, int clusterItemSize) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.listrow_transport_route_chooser_item)
                .headerResourceId(R.layout.listrow_favorite_traffic_header)
                .build());

        this.transportType = transportType;
        // Rows are indexed into the sorted list, so onBindItemViewHolder positions follow the
        // sorted order, not the caller's order.
        this.transportRoutes = TransportUtil.sortTransportRoutes(transportRoutes);
        this.clusterItemSize = clusterItemSize;
    }

    @Override
    public int getContentItemsTotal() {
        return this.transportRoutes.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // Every holder gets the same clusterItemSize given at construction.
        TransportRouteChooserViewHolder holder = new TransportRouteChooserViewHolder(view, clusterItemSize);
        holder.setOnClickListener(new TransportRouteChooserViewHolder.OnClickListener() {
            @Override
            public void onClick(TransportRoute transportRoute) {
                addRemoveToSelectedItems(transportRoute);
            }
        });

        return holder;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new FavoriteTrafficHeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Selection is judged with List.contains, so it depends on TransportRoute's equals.
        TransportRoute transportRoute = transportRoutes.get(position);
        ((TransportRouteChooserViewHolder) holder).bindData(transportRoute, selectedTransportRoutes.contains(transportRoute));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((FavoriteTrafficHeaderViewHolder) holder).bindData(transportType.getTitle());
    }

    /**
     * Toggles membership, and add runs only when the route is absent. For example, with the
     * selection [A], clicking A gives [] and then clicking B gives [B].
     */
    public void addRemoveToSelectedItems(TransportRoute transportRoute) {
        if (selectedTransportRoutes.contains(transportRoute))
            selectedTransportRoutes.remove(transportRoute);
        else
            selectedTransportRoutes.add(transportRoute);
        // The listener is optional and is called after every toggle, whether the route was added
        // or removed.
        if (selectionListener != null)
            selectionListener.selectionChanged();
    }

    public List<TransportRoute> getSelectedTransportRoutes() {
        return selectedTransportRoutes;
    }

    public void setSelectedTransportRoutes(List<TransportRoute> selectedTransportRoutes) {
        // Keeps the caller's list itself, not a copy, so later toggles change that list, and null
        // would make contains throw.
        this.selectedTransportRoutes = selectedTransportRoutes;
    }

    public void setSelectionListener(TransportRoutesChooserSection.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public TransportType getTransportType() {
        return transportType;
    }
}
