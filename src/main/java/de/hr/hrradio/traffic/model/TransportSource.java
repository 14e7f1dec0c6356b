/*
 * Lists the sources a traffic message can come from. Each source carries a sort index, a German
 * section title and the drawable ids shown as its legend. UNKNOWN is marked as Jackson's default
 * value for names it does not know.
 */
package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import de.hr.hrradio.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Who reports a message: road traffic or one of the two public transport associations.
 */
public enum TransportSource {
    /**
     * The sort indexes follow the declaration order 0 to 3, so sorting by them gives road traffic,
     * RMV, NVV and then the other messages.
     */
    PRIVATE_TRANSPORT(0, "Straßenverkehr", Arrays.asList(
            R.drawable.ic_transport_type_template_freeway,
            R.drawable.ic_transport_type_template_nationwide_road,
            R.drawable.ic_transport_type_template_country_road)),
    PUBLIC_TRANSPORT_RMV(1, "RMV", Arrays.asList(
            R.drawable.ic_transport_type_template_rmv_regio,
            R.drawable.ic_transport_type_template_rmv_sbahn,
            R.drawable.ic_transport_type_template_rmv_ubahn,
            R.drawable.ic_transport_type_template_rmv_tram,
            R.drawable.ic_transport_type_template_rmv_bus,
            R.drawable.ic_transport_type_template_rmv_taxi)),
    PUBLIC_TRANSPORT_NVV(2, "NVV", Arrays.asList(
            R.drawable.ic_transport_type_template_nvv_regio,
            R.drawable.ic_transport_type_template_nvv_tram,
            R.drawable.ic_transport_type_template_nvv_bus,
            R.drawable.ic_transport_type_template_nvv_taxi)),
    /**
     * UNKNOWN has an empty legend, so its section has no sign templates to show.
     */
    @JsonEnumDefaultValue
    UNKNOWN(3, "Weitere Meldungen", Collections.<Integer>emptyList());

    private final Integer sortIndex;
    private final String title;
    /**
     * These lists come from Arrays.asList and have a fixed size. Calls that add or remove entries
     * would throw.
     */
    private final List<Integer> legendResIds;

    TransportSource(Integer sortIndex, String title, List<Integer> legendResIds) {
        this.sortIndex = sortIndex;
        this.title = title;
        this.legendResIds = legendResIds;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Drawables of the sign templates this source uses, shown as the legend of its overview
     * section.
     */
    public Iterable<Integer> getLegendResIds() {
        // Returns the stored list itself, not a copy, but typed as Iterable so callers only walk
        // it.
        return legendResIds;
    }
}
