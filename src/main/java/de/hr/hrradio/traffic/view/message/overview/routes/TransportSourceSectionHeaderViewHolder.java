/*
 * Header row for one transport source. It shows the source title and a strip of legend icons,
 * built on every bind from the source's drawable resource IDs. The strip is emptied first so a
 * recycled header does not keep another source's icons. It is hidden when no icon was added.
 */
package de.hr.hrradio.traffic.view.message.overview.routes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportSource;

public class TransportSourceSectionHeaderViewHolder extends RecyclerView.ViewHolder {
	private Context context;
	private LinearLayout legendIconsContainer;
	private TextView titleTextView;
	private final DpPixelUtil dpPixelUtil;

	public TransportSourceSectionHeaderViewHolder(View itemView) {
		super(itemView);
		dpPixelUtil = new DpPixelUtil(itemView.getContext());
		context = itemView.getContext();

		initLayout(itemView);
	}

	private void initLayout(View itemView) {
		legendIconsContainer = (LinearLayout) itemView.findViewById(R.id.legendIconsContainer);
		titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
	}

	public void bindData(TransportSource transportSource) {
		bindTitle(transportSource);
		bindLegend(transportSource);
	}

	private void bindTitle(TransportSource transportSource) {
		titleTextView.setText(transportSource.getTitle());
	}

	private void bindLegend(TransportSource transportSource) {
		// A recycled holder may still contain icons from a previous bind.
		legendIconsContainer.removeAllViews();

		for (Integer legendIconResId : transportSource.getLegendResIds()) {
			ImageView legendIcon = createLegendIcon(legendIconResId);
			// createLegendIcon returns null only when getDrawable yields no drawable.
			if (legendIcon != null) {
				legendIconsContainer.addView(legendIcon);
			}
		}

		// GONE rather than INVISIBLE, so an empty legend takes up no space in the header.
		if (legendIconsContainer.getChildCount() > 0) {
			legendIconsContainer.setVisibility(View.VISIBLE);
		} else {
			legendIconsContainer.setVisibility(View.GONE);
		}
	}

	private ImageView createLegendIcon(Integer legendIconResId) {
		ImageView imageView = null;

		// Each call creates a new ImageView, so icons are rebuilt on every bind and never reused.
		Drawable icon = context.getResources().getDrawable(legendIconResId);
		if (icon != null) {
			imageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Leaves a 5 dp gap after every icon, including the last one.
			layoutParams.rightMargin = dpPixelUtil.dpToPx(5);
			// Centres the icon on the container's cross axis.
			layoutParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(layoutParams);
			imageView.setImageDrawable(icon);
		}

		return imageView;
	}
}
