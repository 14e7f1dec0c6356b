/*
 * Shows a list of traffic messages as a section under a text headline. Its header holder is built
 * with fixed margins converted from dp to pixels. The messages come from the three-argument
 * constructor or from setData, and the item count is read from whichever list is current.
 */
package de.hr.hrradio.traffic.view.message;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportMessage;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class TransportMessageSection extends Section {

    private String sectionHeadline;
    /**
     * Defaults to empty, so the section reports zero items until data is given.
     */
    private List<TransportMessage> transportMessages = new ArrayList<>();

    private final DpPixelUtil dpPixelUtil;

    public TransportMessageSection(Context context, String sectionHeadline) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.listrow_transport_message)
                .headerResourceId(R.layout.listrow_transport_section_header)
                .build());

        this.dpPixelUtil = new DpPixelUtil(context);
        this.sectionHeadline = sectionHeadline;
    }


    public TransportMessageSection(Context context, List<TransportMessage> transportMessages, String sectionHeadline) {
        // Runs the shared setup, then replaces the default empty list.
        this(context, sectionHeadline);
        this.transportMessages = transportMessages;
    }

    @Override
    public int getContentItemsTotal() {
        return transportMessages.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new TransportMessageViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check skips binding for any holder that is not a message row.
        if (holder instanceof TransportMessageViewHolder) {
            TransportMessage transportMessage = transportMessages.get(position);
            ((TransportMessageViewHolder) holder).bindData(transportMessage);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        // Margins are passed as left, right, top and bottom: 20 dp left, 10 dp top, and zero on
        // the right and bottom, each converted for the screen density.
        return new TransportMessageSectionHeaderViewHolder(view,
                dpPixelUtil.dpToPx(20),
                0,
                dpPixelUtil.dpToPx(10),
                0);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((TransportMessageSectionHeaderViewHolder) holder).bindData(sectionHeadline);
    }

    public void setData(List<TransportMessage> transportMessages) {
        // Stores the list reference, so the next getContentItemsTotal call reports the new size.
        this.transportMessages = transportMessages;
    }
}
