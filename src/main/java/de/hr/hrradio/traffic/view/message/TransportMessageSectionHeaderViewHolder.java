/*
 * Holds the title text of a message section header and applies the caller's pixel margins to it
 * once, at construction. bindData then only sets the text.
 */
package de.hr.hrradio.traffic.view.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class TransportMessageSectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;

    public TransportMessageSectionHeaderViewHolder(View view, int marginLeft, int marginRight, int marginTop, int marginBottom) {
        super(view);
        initLayout(view, marginLeft, marginRight, marginTop, marginBottom);
    }

    private void initLayout(View view, int marginLeft, int marginRight, int marginTop, int marginBottom) {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        // The cast requires the title's parent to be a FrameLayout. The params object is changed
        // in place rather than set again with setLayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleTextView.getLayoutParams();
        params.leftMargin = marginLeft;
        params.rightMargin = marginRight;
        params.topMargin = marginTop;
        params.bottomMargin = marginBottom;
    }

    public void bindData(String title) {
        titleTextView.setText(title);
    }
}
