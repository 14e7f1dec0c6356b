/*
 * Shows the station-switch onboarding page and recolours parts of its Lottie animation at runtime.
 * Every constructor passes the same static headline, description and raw animation resource to
 * OnboardingAnimationView. The overridden hook builds four value-callback packages: the
 * "Wellenfarbe" and "Welle_Transparent" layers get the selected station's link colour, and the
 * "Wellezwei" layers get a neighbouring station's colour. Colours are read from
 * RadioStationManager when the list is built.
 */
package de.hr.hrradio.base.view.onboarding;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.List;

public class StationSwitchAnimationView extends OnboardingAnimationView {

	/**
	 * Static and non-final, so the values are shared by all instances and only reach the view
	 * through the superclass constructor.
	 */
	public static String HEADLINE = "Schnell zu einem anderen Radiosender des hr wechseln";
	public static String DESCRIPTION = "Dazu im Miniplayer auf das Logo tippen und durch Drehen am Rad einen anderen Sender auswählen.";
	public static int ANIMATION = R.raw.switch_stations;

	public StationSwitchAnimationView(Context context) {
		super(context, HEADLINE, DESCRIPTION, ANIMATION);
	}

	/**
	 * The AttributeSet here and the defStyle below are ignored; the view always uses the static
	 * texts and animation.
	 */
	public StationSwitchAnimationView(Context context, AttributeSet attrs) {
		super(context, HEADLINE, DESCRIPTION, ANIMATION);
	}

	public StationSwitchAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, HEADLINE, DESCRIPTION, ANIMATION);
	}

	@Override
	protected List<LottieValueCallbackPackage> getLottieValueCallbackPackages() {
		List<LottieValueCallbackPackage> valueCallbackPackages = new ArrayList<>();
		// Resolved once, when the list is built, and captured by the callbacks, so later station
		// changes only show after the packages are built again.
		final int stationColor = getContext().getResources().getColor(RadioStationManager.getInstance().getSelectedStation().getLinkColor());
		// The "**" wildcard matches a layer of this name at any depth; SRC_ATOP keeps the layer's
		// own alpha and replaces only its colour, so the transparent layers stay transparent but
		// take on the station hue.
		LottieValueCallbackPackage valueCallbackPackag = new LottieValueCallbackPackage(
				new KeyPath("**", "Wellenfarbe"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(stationColor,
								PorterDuff.Mode.SRC_ATOP);
					}
				});
		valueCallbackPackages.add(valueCallbackPackag);
		valueCallbackPackag = new LottieValueCallbackPackage(
				new KeyPath("**", "Welle_Transparent"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(stationColor,
								PorterDuff.Mode.SRC_ATOP);
					}
				});
		valueCallbackPackages.add(valueCallbackPackag);

		// The second wave shows the colour of a station next to the selected one, so the two waves
		// differ.
		final int anotherStationColor = getContext().getResources().getColor(getAnotherStation().getLinkColor());
		valueCallbackPackag = new LottieValueCallbackPackage(
				new KeyPath("**", "Wellezwei"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(anotherStationColor,
								PorterDuff.Mode.SRC_ATOP);
					}
				});
		valueCallbackPackages.add(valueCallbackPackag);
		valueCallbackPackag = new LottieValueCallbackPackage(
				new KeyPath("**", "Wellezwei_Transparent"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(anotherStationColor,
								PorterDuff.Mode.SRC_ATOP);
					}
				});
		valueCallbackPackages.add(valueCallbackPackag);

		return valueCallbackPackages;
	}

	/**
	 * Takes the station after the selected index, or the one before it when the selected station
	 * is last; for example, with 5 stations index 2 gives 3, while index 4 fails 4 + 1 < 5 and
	 * gives 3.
	 */
	private Station getAnotherStation() {
		int stationCount = RadioStationManager.getInstance().getStations().size();
		int selectedStation = RadioStationManager.getInstance().getSelectedStationIndex();
		if ((selectedStation + 1) < stationCount) {
			return RadioStationManager.getInstance().getStations().get(selectedStation + 1);
		} else {
			return RadioStationManager.getInstance().getStations().get(selectedStation - 1);
		}
	}
}
