/*
 * A one-row list section that shows a fixed footer text through a footer view holder.
 */
package de.hr.hrradio.traffic.view.message.footer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

public class TransportFooterSection extends Section {

    private String footerText;

    public TransportFooterSection(final String footerText) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.listrow_transport_footer)
                .build());

        this.footerText = footerText;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(final View view) {
        return new TransportFooterViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type check skips binding for any holder that is not a footer holder.
        if (holder instanceof TransportFooterViewHolder) {
            ((TransportFooterViewHolder) holder).bindData(footerText);
        }
    }

    @Override
    public int getContentItemsTotal() {
        // The section always has exactly one row, the footer text.
        return 1;
    }

}
