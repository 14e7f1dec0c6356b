/*
 * Draws a route sign: a template image with a centered, bold text label on top, inside a
 * FrameLayout. setTransportRoute is the single public entry. It first picks the template by the
 * route's source and then by its type, sizing the image to the container's width and a
 * proportional height. It then sets the label text, its color and a text size that shrinks as the
 * label gets longer. A null route hides the image and leaves an empty, black label.
 */
package de.hr.hrradio.traffic.view.signs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;

public class TransportRouteSign extends FrameLayout {

	/**
	 * Both children are created in every constructor and added by init in this order, image first,
	 * so the FrameLayout draws the label above the image.
	 */
	private final ImageView signImageView;
	private final TextView labelTextView;


	public TransportRouteSign(Context context) {
		super(context);
		this.signImageView = new ImageView(getContext());
		this.labelTextView = new TextView(getContext());
		init();
	}

	public TransportRouteSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.signImageView = new ImageView(getContext());
		this.labelTextView = new TextView(getContext());
		init();
	}

	public TransportRouteSign(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.signImageView = new ImageView(getContext());
		this.labelTextView = new TextView(getContext());
		init();
	}

	public TransportRouteSign(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.signImageView = new ImageView(getContext());
		this.labelTextView = new TextView(getContext());
		init();
	}


	private void init() {
		initSignTemplateImage();
		initSignLabel();
	}

	private void initSignTemplateImage() {
		addView(signImageView);

		LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		signImageView.setLayoutParams(imageViewLayoutParams);
	}

	private void initSignLabel() {
		addView(labelTextView);

		LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centers the label within the frame, so it sits over the middle of the template image.
		labelLayoutParams.gravity = Gravity.CENTER;

		labelTextView.setLayoutParams(labelLayoutParams);
		labelTextView.setTextColor(getResources().getColor(R.color.white));
		labelTextView.setTypeface(labelTextView.getTypeface(), Typeface.BOLD);
		// Starting size only; adjustLabel replaces it with a length-based size on every
		// setTransportRoute call.
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	}


	/**
	 * Layout params must be set on this view before calling, because adjustIcon reads their width
	 * to size the image.
	 */
	public void setTransportRoute(TransportRoute transportRoute) {
		adjustIcon(transportRoute);
		adjustLabel(transportRoute);
	}

	private void adjustIcon(TransportRoute transportRoute) {
		Drawable signImage = getSignImage(transportRoute);

		if (signImage != null) {
			signImageView.setVisibility(VISIBLE);
			signImageView.setImageDrawable(signImage);

			float templateSignImageHeight = getHeightAfterScale(signImage);
			LayoutParams layoutParams = new LayoutParams(getLayoutParams().width, (int) templateSignImageHeight);
			signImageView.setLayoutParams(layoutParams);
		} else {
			// Only reached for a null route, because every other path through getSignImage ends in
			// a drawable, falling back to the info template.
			signImageView.setVisibility(GONE);
		}
	}

	private void adjustLabel(TransportRoute transportRoute) {
		String labelString = getLabelString(transportRoute);

		labelTextView.setText(labelString);
		labelTextView.setTextColor(getLabelColor(transportRoute));
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getLabelTextSizeDp(labelString));
	}


	/**
	 * Types in TransportType.NA_TYPES always read "INFO", whatever their identifier. Otherwise a
	 * non-null abbreviation prefix is put before the route identifier, so a prefix "X" with
	 * identifier "12" gives "X12".
	 */
	private String getLabelString(TransportRoute transportRoute) {
		if (transportRoute == null) {
			return null;
		}

		TransportType transportType = transportRoute.getType();

		if (TransportType.NA_TYPES.contains(transportType)) {
			return "INFO";
		}

		String routeIdentifier = transportRoute.getRouteIdentifier();

		String abbreviationPrefix = transportType.getAbbreviationPrefix();
		if (abbreviationPrefix != null) {
			return abbreviationPrefix + routeIdentifier;
		}
		return routeIdentifier;
	}

	/**
	 * Thresholds: 8 or more characters give 10dp, 6–7 give 12dp, exactly 5 gives 14dp, and 4 or
	 * fewer, or null, give 15dp. So "INFO" stays at 15dp and "ABCDEF" gets 12dp.
	 */
	private int getLabelTextSizeDp(String forLabelText) {
		if (forLabelText != null) {
			if (forLabelText.length() > 7) return 10;
			if (forLabelText.length() > 5) return 12;
			if (forLabelText.length() > 4) return 14;
		}

		return 15;
	}


	/**
	 * Picks a template family by source, then a template by type within that family; an unmatched
	 * source falls back to the info template.
	 */
	private Drawable getSignImage(TransportRoute transportRoute) {
		if (transportRoute == null) {
			return null;
		}

		TransportSource transportSource = transportRoute.getSource();

		switch (transportSource) {
			case PRIVATE_TRANSPORT:
				return getPrivateTransportIcon(transportRoute);
			case PUBLIC_TRANSPORT_RMV:
				return getPublicTransportIconRmv(transportRoute);
			case PUBLIC_TRANSPORT_NVV:
				return getPublicTransportIconNvv(transportRoute);
			default:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_info);
		}
	}

	private Drawable getPrivateTransportIcon(TransportRoute transportRoute) {
		TransportType transportType = transportRoute.getType();

		switch (transportType) {
			case FREEWAY:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_freeway);
			case NATIONWIDE_ROAD:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_nationwide_road);
			case COUNTRY_ROAD:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_country_road);
			case DISTRICT_ROAD:
				// District roads reuse the country-road template rather than having one of their
				// own.
				return getResources().getDrawable(R.drawable.ic_transport_type_template_country_road);
			default:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_info);
		}
	}

	private Drawable getPublicTransportIconRmv(TransportRoute transportRoute) {
		TransportType transportType = transportRoute.getType();

		switch (transportType) {
			case REGIONAL_EXPRESS_TRAIN:
			case REGIONAL_TRAIN:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_regio);
			case LOCAL_TRAIN:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_sbahn);
			case SUBWAY:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_ubahn);
			case TRAM:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_tram);
			case BUS:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_bus);
			case COLLECTIVE_TAXI:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_taxi);
			default:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_info);
		}
	}

	/**
	 * Cases compare ordinal positions, not constant names, so inserting, removing or reordering
	 * constants in TransportType changes which NVV template a type gets. Ordinals not listed fall
	 * back to the info template.
	 */
	private Drawable getPublicTransportIconNvv(TransportRoute transportRoute) {
		TransportType transportType = transportRoute.getType();

		// Selected by the position of the transport type
		switch (transportType.ordinal()) {
			case 5:
			case 6:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_regio);
			case 9:
			case 10:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_tram);
			case 11:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_bus);
			case 12:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_taxi);
			default:
				return getResources().getDrawable(R.drawable.ic_transport_type_template_info);
		}
	}


	/**
	 * Black for a null route or type and for the three road types, a dedicated color for
	 * collective taxis from NVV, and white otherwise. The result overrides the white set in
	 * initSignLabel.
	 */
	private int getLabelColor(TransportRoute transportRoute) {
		TransportType transportType = transportRoute == null ? null : transportRoute.getType();

		if (transportType == null) {
			return getResources().getColor(R.color.black);
		}

		switch (transportType) {
			case NATIONWIDE_ROAD:
			case COUNTRY_ROAD:
			case DISTRICT_ROAD:
				return getResources().getColor(R.color.black);
			case COLLECTIVE_TAXI:
				TransportSource transportSource = transportRoute.getSource();
				if (transportSource == TransportSource.PUBLIC_TRANSPORT_NVV) {
					return getResources().getColor(R.color.nvvCollectiveTaxiFont);
				}
				return getResources().getColor(R.color.white);
			default:
				return getResources().getColor(R.color.white);
		}
	}

	/**
	 * Returns layout width × intrinsic height ÷ intrinsic width. For example, an 80×40 drawable
	 * with a layout width of 120 gives 120 × 0.5 = 60 pixels, which adjustIcon truncates to an
	 * int.
	 */
	private float getHeightAfterScale(Drawable drawable) {
		float signImageWidth = drawable.getIntrinsicWidth();
		float signImageHeight = drawable.getIntrinsicHeight();

		float aspectRatio = signImageHeight / signImageWidth;
		int imageViewWidth = getLayoutParams().width;
		return imageViewWidth * aspectRatio;
	}

}
