/*
 * Stand-in: the adapter of the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter,
 * v3 API), which no registry here serves. A small working replacement: a RecyclerView adapter that lays its sections
 * out one after the other (each its header row, if any, then its items), inflates the sections' layouts and lets
 * each section make and bind its own view holders. Every added section gets view types of its own, so a holder is
 * only ever bound by the section that made it. See README, "Stand-ins".
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What getSectionItemViewType returns for a header row and for an item row. */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPES_PER_SECTION = 2;

    private final List<Section> sections = new ArrayList<>();
    /** The first view type of each added section (a multiple of VIEW_TYPES_PER_SECTION). */
    private final Map<Section, Integer> firstViewTypes = new HashMap<>();
    private final Map<Integer, Section> sectionsByFirstViewType = new HashMap<>();
    private int nextViewType;

    public void addSection(Section section) {
        sections.add(section);
        firstViewTypes.put(section, nextViewType);
        sectionsByFirstViewType.put(nextViewType, section);
        nextViewType += VIEW_TYPES_PER_SECTION;
    }

    public void removeAllSections() {
        sections.clear();
        firstViewTypes.clear();
        sectionsByFirstViewType.clear();
    }

    public int getSectionCount() {
        return sections.size();
    }

    public Section getSection(int index) {
        return sections.get(index);
    }

    /** VIEW_TYPE_HEADER (0) for a section's header row, VIEW_TYPE_ITEM (1) for an item row. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPES_PER_SECTION;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections) {
            int rows = section.getSectionItemsTotal();
            if (position < start + rows) {
                boolean header = section.hasHeader() && position == start;
                return firstViewTypes.get(section) + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("No row at position " + position + " of " + start);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sectionsByFirstViewType.get(viewType - viewType % VIEW_TYPES_PER_SECTION);
        boolean header = viewType % VIEW_TYPES_PER_SECTION == VIEW_TYPE_HEADER;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int rows = section.getSectionItemsTotal();
            if (position < start + rows) {
                if (section.hasHeader()) {
                    if (position == start) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    start++;
                }
                section.onBindItemViewHolder(holder, position - start);
                return;
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("No row at position " + position + " of " + start);
    }
}
