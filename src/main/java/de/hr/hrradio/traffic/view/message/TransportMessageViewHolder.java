/*
 * Fills one traffic message row. It sets the route sign, the info icon, the title, the subtitle,
 * and a description with a credit line for some public transport sources. It then sets the top
 * padding of the text from the visibility of the title and subtitle. Because rows are recycled,
 * each bind sets both the shown and the hidden state of every optional view. adjustLayout has to
 * run last, because it reads visibilities set by bindTitle and bindSubtitle.
 */
package de.hr.hrradio.traffic.view.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.view.signs.TrafficInfoIcon;
import de.hr.hrradio.traffic.view.signs.TransportRouteSign;

public class TransportMessageViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView text;

    private TransportRouteSign transportRouteSign;
    private TrafficInfoIcon trafficInfoIcon;

    private DpPixelUtil dpPixelUtil;

    public TransportMessageViewHolder(View view) {
        super(view);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        subtitleTextView = (TextView) view.findViewById(R.id.subtitleTextView);
        text = (TextView) view.findViewById(R.id.text);

        transportRouteSign = (TransportRouteSign) view.findViewById(R.id.transportRouteSign);
        trafficInfoIcon = (TrafficInfoIcon) view.findViewById(R.id.trafficMessageTypeSign);

        dpPixelUtil = new DpPixelUtil(view.getContext());
    }

    public void bindData(TransportMessage message) {
        bindStreetSign(message);
        bindTrafficInfoIcon(message);
        bindTitle(message);
        bindSubtitle(message);
        bindText(message);

        adjustLayout();
    }

    private void bindStreetSign(TransportMessage transportMessage) {
        // Without a route, the sign is removed from the layout entirely.
        if (transportMessage.getRoute() != null) {
            transportRouteSign.setVisibility(View.VISIBLE);
            transportRouteSign.setTransportRoute(transportMessage.getRoute());
        } else {
            transportRouteSign.setVisibility(View.GONE);
        }
    }

    private void bindTrafficInfoIcon(TransportMessage transportMessage) {
        trafficInfoIcon.setAlertSignType(transportMessage.getInfo());
    }

    private void bindTitle(TransportMessage transportMessage) {
        String title = transportMessage.getTitle();

        // An empty title hides the view and clears its text, so a recycled row keeps no old title.
        if (title.isEmpty()) {
            titleTextView.setVisibility(View.GONE);
            titleTextView.setText("");
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
    }

    private void bindSubtitle(TransportMessage transportMessage) {
        String subtitle = transportMessage.getSubtitle();

        // The subtitle is hidden when it is null or empty, and for any public transport message,
        // even one with a subtitle.
        if (subtitle == null ||  subtitle.isEmpty() || isPublicTransportMessage(transportMessage)) {
            subtitleTextView.setVisibility(View.GONE);
        } else {
            subtitleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setText(subtitle);
        }
    }

    private boolean isPublicTransportMessage( TransportMessage transportMessage) {
        // A route with a null source, or with PRIVATE_TRANSPORT, counts as not public.
        return transportMessage.getRoute() != null &&
               transportMessage.getRoute().getSource() != null &&
               transportMessage.getRoute().getSource() != TransportSource.PRIVATE_TRANSPORT;
    }

    private void bindText( TransportMessage transportMessage) {
        // A null description becomes empty text, so the credit can still be appended.
        String descriptionText = transportMessage.getDescription() != null ? transportMessage.getDescription() : "";
        String copyrightInfo = getCopyrightInfo(transportMessage);

        String infoText;

        // Example: the description "Delay" with an RMV source gives "Delay\n©RMV", and a null
        // description gives just "\n©RMV".
        if (copyrightInfo != null)
            infoText = descriptionText + copyrightInfo;
        else
            infoText = descriptionText;

        text.setText(infoText);
    }

    private String getCopyrightInfo(TransportMessage transportMessage) {
        // Route, type and source must all be present. Any other source falls through to null,
        // which adds no credit.
        if (transportMessage.getRoute() != null && transportMessage.getRoute().getType() != null
                && transportMessage.getRoute().getSource() != null)

            switch (transportMessage.getRoute().getSource()) {
                case PUBLIC_TRANSPORT_NVV:
                    return "\n©NVV";

                case PUBLIC_TRANSPORT_RMV:
                    return "\n©RMV";
            }
        return null;
    }

    private void adjustLayout() {
        // Text gets no top padding when both title and subtitle are gone, and 10 dp when either
        // one shows.
        if (titleTextView.getVisibility() == View.GONE &&
            subtitleTextView.getVisibility() == View.GONE)
        {
            text.setPadding(0, 0, 0, 0);
        } else {
            text.setPadding(0, dpPixelUtil.dpToPx(10), 0, 0);
        }
    }
}
