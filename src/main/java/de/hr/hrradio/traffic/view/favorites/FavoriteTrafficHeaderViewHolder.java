/*
 * Holds one header row of the favourite traffic list; bindData writes the title straight into the
 * TextView that the constructor looked up once.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class FavoriteTrafficHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleTextView;

    public FavoriteTrafficHeaderViewHolder(View itemView) {
        super(itemView);
        initLayout(itemView);
    }

    private void initLayout(View itemView) {
        titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
    }

    public void bindData(String title) {
        titleTextView.setText(title);
    }
}
