/*
 * Holds a header row that shows a group title above its teasers. The text view is found once at
 * construction, and each bind replaces only its text.
 */
package de.hr.hrradio.commons.teaser;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class TeaserHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView title;

    public TeaserHeaderViewHolder(View itemView) {
        super(itemView);

        initLayout(itemView);
    }

    private void initLayout(View view) {
        title = view.findViewById(R.id.titleTextView);
    }

    public void bind(String headerTitle) {
        title.setText(headerTitle);
    }
}
