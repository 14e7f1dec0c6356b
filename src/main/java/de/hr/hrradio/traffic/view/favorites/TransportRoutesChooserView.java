/*
 * Sets up a grid for choosing transport routes, backed by a sectioned adapter built from the base
 * routes and seeded with the preselected ones. A span lookup lets section headers fill a whole row
 * while each route takes one cell. The selection is read back through the adapter.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;

import java.util.List;

public class TransportRoutesChooserView extends LayoutRessourceView {

    private TransportRoutesChooserAdapter transportRoutesAdapter;

    private RecyclerView recyclerView;

    /**
     * spanCount is both the grid's column count and a header's span width.
     */
    private final int spanCount;
    private final int clusterItemSize;

    public TransportRoutesChooserView(Context context, List<TransportRoute> baseTransportRoutes,
                                      List<TransportRoute> selectedTransportRoutes,
                                      int spanCount, int clusterItemSize) {
        super(context);

        // Both fields are assigned before init, because initRecyclerView reads them.
        this.spanCount = spanCount;
        this.clusterItemSize = clusterItemSize;

        init(baseTransportRoutes, selectedTransportRoutes);
    }

    private void init(List<TransportRoute> baseTransportRoutes, List<TransportRoute> selectedTransportRoutes) {
        initLayout();
        initRecyclerView(baseTransportRoutes, selectedTransportRoutes);
    }

    private void initLayout() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void initRecyclerView(List<TransportRoute> baseTransportRoutes, List<TransportRoute> selectedTransportRoutes) {
        transportRoutesAdapter = new TransportRoutesChooserAdapter(baseTransportRoutes, clusterItemSize);
        // Selections are handed over before the adapter is attached, so the first binding already
        // shows them.
        transportRoutesAdapter.setSelectedTransportRoutes(selectedTransportRoutes);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Each position is classified through the adapter's section view type.
                int viewType = transportRoutesAdapter.getSectionItemViewType(position);

                // view type 0 is a section header, which spans the full row
                if (viewType == 0) {
                    return spanCount;
                } else {
                    // Example: with spanCount 4, a header fills its row alone and the routes after
                    // it fill four cells per row.
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // This tells RecyclerView that content changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(transportRoutesAdapter);
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_transport_routes_chooser;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<TransportRoute> getSelectedTransportRoutes() {
        // Delegates to the adapter, which holds the selection state.
        return transportRoutesAdapter.getSelectedTransportRoutes();
    }
}
