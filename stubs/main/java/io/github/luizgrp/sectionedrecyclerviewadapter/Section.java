/*
 * Stand-in: a section of the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter,
 * v3 API), which no registry here serves. A small working replacement: an optional header row, then
 * getContentItemsTotal() item rows, each made and bound by the subclass. See SectionedRecyclerViewAdapter and
 * README, "Stand-ins".
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Called only for a section with a header layout, which must then override it. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException(getClass().getName() + " has a header layout but no header view holder");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    /** The section's rows: the header, if it has one, and its items. */
    int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }
}
