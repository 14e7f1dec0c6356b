/*
 * Holds one route cell. The sign's width is set to the cell size once, at construction. The
 * clickable container reports the currently bound route to the listener. The listener is read when
 * the click happens, so a click before setOnClickListener does nothing, and a click before
 * bindData passes null.
 */
package de.hr.hrradio.traffic.view.message.overview.routes;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.view.signs.TransportRouteSign;

public class TransportRouteViewHolder extends RecyclerView.ViewHolder {
	private TransportRoute transportRoute;
	private ViewGroup container;
	private TransportRouteSign transportRouteSign;

	private OnClickListener onClickListener;

	/**
	 * Receives the route bound at the moment of the click. This can differ from the first route
	 * shown, because holders are recycled.
	 */
	public interface OnClickListener {
		void onClick(TransportRoute transportRoute);
	}

	public TransportRouteViewHolder(View itemView, int clusterItemSize) {
		super(itemView);

		initLayout(itemView);
		initContainer();
		initTransportRouteSign(clusterItemSize);
	}

	private void initLayout(View itemView) {
		container = (ViewGroup) itemView.findViewById(R.id.container);
		transportRouteSign = (TransportRouteSign) itemView.findViewById(R.id.transportRouteSign);
	}

	private void initContainer() {
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onClickListener != null) {
					onClickListener.onClick(transportRoute);
				}
			}
		});
	}

	private void initTransportRouteSign(int clusterItemSize) {
		ViewGroup.LayoutParams layoutParams = transportRouteSign.getLayoutParams();
		// Only the width is overridden; the height stays as the layout file sets it.
		layoutParams.width = clusterItemSize;
		transportRouteSign.setLayoutParams(layoutParams);
	}

	public void bindData(TransportRoute transportRoute) {
		// The click handler reads this field when a click happens, so rebinding changes which
		// route later clicks report.
		this.transportRoute = transportRoute;
		this.transportRouteSign.setTransportRoute(transportRoute);
	}

	public void setOnClickListener(TransportRouteViewHolder.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
