/*
 * A sectioned list that shows routes in one section per transport type, ordered by the type's sort
 * index, and keeps track of which routes are selected. The constructor groups the routes by type
 * and builds a TransportRoutesChooserSection for each type. Each section reports selection
 * changes, and the adapter then redraws everything. Selected routes are read from and seeded into
 * the sections.
 */
package de.hr.hrradio.traffic.view.favorites;

import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.util.TransportUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportRoutesChooserAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Tile edge length in pixels, passed to every section.
     */
    private int clusterItemSize;

    public TransportRoutesChooserAdapter(List<TransportRoute> transportRoutes, int clusterItemSize) {
        this.clusterItemSize = clusterItemSize;

        setData(transportRoutes);
    }

    private void setData(List<TransportRoute> transportRoutes) {
        // Clears existing sections first, so the adapter holds exactly the sections built from
        // this list.
        removeAllSections();

        Map<TransportType, List<TransportRoute>> typedGroupedTransportRoutes = createTypedGroupedRoutes(transportRoutes);
        List<TransportType> sortedTransportTypes = TransportUtil.sortTransportTypes(typedGroupedTransportRoutes.keySet());

        for (TransportType transportType : sortedTransportTypes) {
            addSection(createTypeSection(transportType, typedGroupedTransportRoutes.get(transportType)));
        }
    }

    /**
     * Routes keep their input order within a type. Example: bus 1, train 2, bus 3 give bus [1, 3]
     * and train [2].
     */
    private Map<TransportType, List<TransportRoute>> createTypedGroupedRoutes(List<TransportRoute> transportRoutes) {
        HashMap<TransportType, List<TransportRoute>> typedGroupedRoutes = new HashMap<>();

        for (TransportRoute transportRoute : transportRoutes) {
            if(typedGroupedRoutes.get(transportRoute.getType()) == null) {
                typedGroupedRoutes.put(transportRoute.getType(), new ArrayList<TransportRoute>());
            }

            typedGroupedRoutes.get(transportRoute.getType()).add(transportRoute);
        }

        return typedGroupedRoutes;
    }

    private Section createTypeSection(TransportType transportType, List<TransportRoute> transportRoutes) {
        TransportRoutesChooserSection transportTypeSection = new TransportRoutesChooserSection(transportType, transportRoutes, clusterItemSize);
        transportTypeSection.setSelectionListener(new TransportRoutesChooserSection.SelectionListener() {
            @Override
            public void selectionChanged() {
                // Redraws every section after any selection change, not only the section that
                // changed.
                notifyDataSetChanged();
            }
        });

        return transportTypeSection;
    }

    // ------------------------------------------------------------------------
    // public API:
    public List<TransportRoute> getSelectedTransportRoutes() {
        // Concatenates in section order, so routes come out grouped by type in sort-index order.
        List<TransportRoute> selectedTransportRoutes = new ArrayList<>();

        for (TransportRoutesChooserSection transportRoutesChooserSection : getTransportRouteSections()) {
            selectedTransportRoutes.addAll(transportRoutesChooserSection.getSelectedTransportRoutes());
        }

        return selectedTransportRoutes;
    }

    /**
     * Adds each route to the list returned by the section whose type matches by reference. Routes
     * whose type has no section are ignored, and no redraw is triggered here.
     */
    public void setSelectedTransportRoutes(List<TransportRoute> transportRotues) {
        for (TransportRoute transportRoute : transportRotues) {
            for (TransportRoutesChooserSection transportRoutesChooserSection : getTransportRouteSections()) {
                if(transportRoutesChooserSection.getTransportType() == transportRoute.getType()) {
                    transportRoutesChooserSection.getSelectedTransportRoutes().add(transportRoute);
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // utility methods:
    private List<TransportRoutesChooserSection> getTransportRouteSections() {
        // Keeps only chooser sections, in position order, so any other kind of section is skipped.
        List<TransportRoutesChooserSection> transportRoutesChooserSections = new ArrayList<>();

        for (int sectionPosition = 0; sectionPosition < getSectionCount(); sectionPosition++) {
            Section section = getSection(sectionPosition);
            if (section instanceof TransportRoutesChooserSection) {
                transportRoutesChooserSections.add((TransportRoutesChooserSection) section);
            }
        }

        return transportRoutesChooserSections;
    }
}
