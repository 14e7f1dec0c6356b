/*
 * Holds the footer row's text view, looked up once at construction, and puts the footer string
 * into it when bound.
 */
package de.hr.hrradio.traffic.view.message.footer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class TransportFooterViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;

    public TransportFooterViewHolder(final View itemView) {
        super(itemView);
        initLayout(itemView);
    }

    private void initLayout(final View view) {
        textView  = (TextView) view.findViewById(R.id.textView);
    }

    public void bindData(final String footerText) {
        textView.setText(footerText);
    }
}
