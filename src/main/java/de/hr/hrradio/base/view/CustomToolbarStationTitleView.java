/*
 * Shows a station title and an optional station logo inside a toolbar. Every constructor calls
 * init, which inflates the layout into this view and then looks up the logo container, logo image
 * and title. Because of that, the setters can be used right after construction. setStationLogoFor
 * takes the logo drawable and its background color from the Station's resource IDs.
 */
package de.hr.hrradio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

public class CustomToolbarStationTitleView extends FrameLayout {

    private View stationLogo;
    private ImageView stationLogoImageView;
    private TextView titleTextView;

    public CustomToolbarStationTitleView(Context context) {
        super(context);
        init();
    }

    public CustomToolbarStationTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomToolbarStationTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomToolbarStationTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot true adds the inflated children to this FrameLayout, which findViewById in
        // initLayout then searches.
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_toolbar_station_title, this, true);
        initLayout();
    }

    private void initLayout() {
        stationLogo = findViewById(R.id.stationLogo);
        stationLogoImageView = findViewById(R.id.stationLogoImageView);
        titleTextView = findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setStationLogoFor(Station station) {
        stationLogoImageView.setImageDrawable(getResources().getDrawable(station.getLogoResId()));
        stationLogoImageView.setBackgroundColor(getResources().getColor(station.getPrimaryLogoColor()));
    }

    /**
     * Hides or shows the whole logo container, so image and background change together; takes
     * View.VISIBLE, INVISIBLE or GONE.
     */
    public void setStationLogoVisibility(int visibility) {
        stationLogo.setVisibility(visibility);
    }
}
