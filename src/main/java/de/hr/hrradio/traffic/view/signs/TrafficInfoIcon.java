/*
 * Shows one alert-sign image inside a FrameLayout, chosen from a TransportInfo value. Every
 * constructor creates the ImageView and then runs init, which adds it as the only child with
 * wrap-content size. setAlertSignType maps the value to a drawable. When one exists, it shows the
 * drawable at the container's layout width, with a height scaled to keep the drawable's
 * proportions. A null or unmapped value hides the image instead.
 */
package de.hr.hrradio.traffic.view.signs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportInfo;

public class TrafficInfoIcon extends FrameLayout {

	/**
	 * Created in every constructor before init runs, because init adds this exact instance as the
	 * child.
	 */
	private ImageView infoIconImageView;


	public TrafficInfoIcon(Context context) {
		super(context);
		this.infoIconImageView = new ImageView(getContext());
		init();
	}

	public TrafficInfoIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.infoIconImageView = new ImageView(getContext());
		init();
	}

	public TrafficInfoIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.infoIconImageView = new ImageView(getContext());
		init();
	}

	public TrafficInfoIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.infoIconImageView = new ImageView(getContext());
		init();
	}


	private void init() {
		initSignImageView();
	}

	private void initSignImageView() {
		addView(infoIconImageView);

		LayoutParams infoLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoIconImageView.setLayoutParams(infoLayoutParams);
	}


	/**
	 * Layout params must already be set on this view, normally by its parent, before this is
	 * called, because their width is read here and in getHeightAfterScale.
	 */
	public void setAlertSignType(TransportInfo transportInfo) {
		Drawable streetSignImage = getStreetSignImage(transportInfo);

		if (streetSignImage != null) {
			infoIconImageView.setVisibility(VISIBLE);
			infoIconImageView.setImageDrawable(streetSignImage);

			float templateSignImageHeight = getHeightAfterScale(streetSignImage);
			FrameLayout.LayoutParams layoutParams = new LayoutParams(getLayoutParams().width, (int) templateSignImageHeight);
			infoIconImageView.setLayoutParams(layoutParams);

		} else {
			// GONE rather than INVISIBLE, so a hidden sign also takes no space in the wrap-content
			// layout.
			infoIconImageView.setVisibility(GONE);
		}

	}


	/**
	 * Returns null for null input and for any value without a case, which setAlertSignType treats
	 * as "hide the image".
	 */
	private Drawable getStreetSignImage(TransportInfo transportInfo) {
		if (transportInfo == null) {
			return null;
		}

		switch (transportInfo) {
			case WARN_HINT:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_warnung);
			case INFO:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_info);
			case SLIP_DANGER:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_schleudergefahr);
			case CARRIAGEWAY_REDUCED:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_verengtefahrbahn);
			case CONSTRUCTION_SITE:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_baustelle);
			case FULL_LOCKOUT:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_sperrung);
			case TRAFFIC_JAM:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_stau);
			case ACCIDENT:
				return getResources().getDrawable(R.drawable.ic_traffic_alert_sign_unfall);
			default:
				return null;
		}
	}

	/**
	 * Height = layout width × intrinsic height ÷ intrinsic width, with the width used as a raw
	 * pixel count. For example, a 40×60 drawable in a layout 100 pixels wide gives 100 × 1.5 =
	 * 150.
	 */
	private float getHeightAfterScale(Drawable drawable) {
		float signImageWidth = drawable.getIntrinsicWidth();
		float signImageHeight = drawable.getIntrinsicHeight();

		float aspectRatio = signImageHeight / signImageWidth;
		int imageViewWidth = getLayoutParams().width;
		return imageViewWidth * aspectRatio;
	}

}
