/*
 * Holds one square tile of the route chooser: a route sign, a selection check icon and a click
 * target. The constructor sizes the tile to listItemSize and installs a click handler that passes
 * the currently bound route to the listener. bindData replaces the route, the icon and the
 * accessibility label, so a recycled holder reports the route it currently shows.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.view.signs.TransportRouteSign;

public class TransportRouteChooserViewHolder extends RecyclerView.ViewHolder {
    private ImageView selectionIndicatorIcon;
    private Context context;
    private ViewGroup contentContainer;
    private TransportRouteSign transportRouteSign;
    /**
     * Last route passed to bindData, read at click time; it is null before the first bind.
     */
    private TransportRoute transportRoute;
    private OnClickListener onClickListener;

    public TransportRouteChooserViewHolder(View itemView, int listItemSize) {
        super(itemView);

        context = itemView.getContext();

        initLayout(itemView);

        // Sizing needs the container that initLayout looked up, hence this order.
        initContentContainer(listItemSize);
        initCheckedIndicatorIcon();
    }

    private void initLayout(View itemView) {
        contentContainer = (ViewGroup) itemView.findViewById(R.id.contentContainer);
        transportRouteSign = (TransportRouteSign) itemView.findViewById(R.id.transportRouteSign);
        selectionIndicatorIcon = (ImageView) itemView.findViewById(R.id.selectionIndicatorIcon);
    }

    private void initContentContainer(int listItemSize) {
        ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
        // Width and height both take listItemSize, so tiles are square; 284px gives a 284×284
        // tile.
        layoutParams.width = listItemSize;
        layoutParams.height = listItemSize;
        contentContainer.setLayoutParams(layoutParams);
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; a click without one does nothing.
                if(onClickListener != null) {
                    onClickListener.onClick(transportRoute);
                }
            }
        });
    }

    private void initCheckedIndicatorIcon() {
        int tintColor = context.getResources().getColor(R.color.gray1);
        // SRC_IN recolours the icon's opaque pixels with gray1. The filter stays on the ImageView,
        // so both check drawables set later get the same tint.
        selectionIndicatorIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    public void bindData(TransportRoute transportRoute, boolean isSelected) {
        this.transportRoute = transportRoute;

        adjustSelectionIndicatorIcon(isSelected);
        bindTrafficTypeSign(transportRoute);
        bindContentDescription(transportRoute);
    }

    private void bindContentDescription(TransportRoute transportRoute) {
        // Accessibility label built from the type title and the route identifier, such as "Bus
        // 42". The route must have a non-null type.
        String contentDescription = transportRoute.getType().getTitle() + " " + transportRoute.getRouteIdentifier();
        contentContainer.setContentDescription(contentDescription);
    }

    private void bindTrafficTypeSign(TransportRoute transportRoute) {
        transportRouteSign.setTransportRoute(transportRoute);
    }

    private void adjustSelectionIndicatorIcon(boolean isSelected) {
        // Picks the filled or the empty check drawable from the selection flag.
        if(isSelected) {
            selectionIndicatorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_selected));
        } else {
            selectionIndicatorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_not_selected));
        }
    }

    // ------------------------------------------------------------------------
    // public API:
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    // ------------------------------------------------------------------------
    // public interface:
    interface OnClickListener {
        void onClick(TransportRoute transportRoute);
    }
}
