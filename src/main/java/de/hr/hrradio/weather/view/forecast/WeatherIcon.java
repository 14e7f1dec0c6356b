/*
 * Shows a weather symbol image and a German text description for an Icon, inside a view whose
 * layout comes from getLayoutRessource. Each constructor fills the same table of type codes 1–42
 * to descriptions and then looks up the two child views. bindData uses the icon's type string
 * twice: as part of a drawable resource name for the image, and parsed to an integer key into the
 * table for the text. A missing drawable clears the image, a non-numeric type keeps the previous
 * text, and an unknown code shows no text.
 */
package de.hr.hrradio.weather.view.forecast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;
import de.hr.hrradio.weather.model.Icon;

import java.util.HashMap;
import java.util.Map;

public class WeatherIcon extends LayoutRessourceView {

	/**
	 * Keys are the numeric icon types 1–42, and some texts repeat under two keys: for example, 2
	 * and 22 both read "leicht bewölkt". The map is filled per instance in the constructors.
	 */
	private Map<Integer, String> iconDescriptionMapping = new HashMap<>();

	/**
	 * Null until initLayout finds them; bindData uses both without null checks.
	 */
	private ImageView weatherIcon;
	private TextView weatherIconDescription;


	public WeatherIcon(Context context) {
		super(context);

		// The same 42 entries are written out in each of the three constructors, so a text change
		// must be made in all three to behave the same however the view is created.
		iconDescriptionMapping.put(1, "sonnig");
		iconDescriptionMapping.put(2, "leicht bewölkt");
		iconDescriptionMapping.put(3, "wolkig");
		iconDescriptionMapping.put(4, "teils sonnig, teils neblig");
		iconDescriptionMapping.put(5, "teils wolkig, teils neblig trüb");
		iconDescriptionMapping.put(6, "wechselnd wolkig mit Schauern");
		iconDescriptionMapping.put(7, "wechselnd wolkig mit starken Schauern");
		iconDescriptionMapping.put(8, "wechselnd wolkig mit Schauern und Gewittern");
		iconDescriptionMapping.put(9, "wechselnd wolkig mit Regen und Gewitter");
		iconDescriptionMapping.put(10, "wechselnd wolkig mit Schnee-Regenschauern");
		iconDescriptionMapping.put(11, "wechselnd wolkig mit starken Schnee-Regenschauern");
		iconDescriptionMapping.put(12, "wechselnd wolkig mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(13, "wechselnd wolkig mit Schneeschauern");
		iconDescriptionMapping.put(14, "wechselnd wolkig mit starken Schneeschauern");
		iconDescriptionMapping.put(15, "wechselnd wolkig mit Schneeschauern und Gewitter");
		iconDescriptionMapping.put(16, "bedeckt");
		iconDescriptionMapping.put(17, "bedeckt oder neblig trüb");
		iconDescriptionMapping.put(18, "neblig");
		iconDescriptionMapping.put(19, "leichter Regen");
		iconDescriptionMapping.put(20, "Regen");
		iconDescriptionMapping.put(21, "klar");
		iconDescriptionMapping.put(22, "leicht bewölkt");
		iconDescriptionMapping.put(23, "wolkig");
		iconDescriptionMapping.put(24, "teils klar, teils neblig");
		iconDescriptionMapping.put(25, "teils wolkig, teils neblig trüb");
		iconDescriptionMapping.put(26, "wechselnd wolkig mit Schauern");
		iconDescriptionMapping.put(27, "wechselnd wolkig mit starken Regenschauern");
		iconDescriptionMapping.put(28, "wechselnd wolkig mit Schauern und Gewitter");
		iconDescriptionMapping.put(29, "wechselnd wolkig mit Regen und Gewitter");
		iconDescriptionMapping.put(30, "wechselnd wolkig mit Schnee-Regenschauern");
		iconDescriptionMapping.put(31, "wechselnd wolkig mit starken Schnee-Regenschauern");
		iconDescriptionMapping.put(32, "wechselnd wolkig mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(33, "wechselnd wolkig mit Schneeschauern");
		iconDescriptionMapping.put(34, "wechselnd wolkig mit starken Schneeschauern");
		iconDescriptionMapping.put(35, "wechselnd wolkig mit Schneeschauern und Gewitter");
		iconDescriptionMapping.put(36, "Regen mit Gewitter");
		iconDescriptionMapping.put(37, "leichter Schneeregen");
		iconDescriptionMapping.put(38, "Schneeregen");
		iconDescriptionMapping.put(39, "bedeckt mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(40, "leichter Schneefall");
		iconDescriptionMapping.put(41, "Schneefall");
		iconDescriptionMapping.put(42, "bedeckt mit Schneefall und Gewitter");

		// Runs last in the constructor; the layout's children must already exist once super(...)
		// returns, or findViewById cannot find them.
		initLayout();
	}

	public WeatherIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		iconDescriptionMapping.put(1, "sonnig");
		iconDescriptionMapping.put(2, "leicht bewölkt");
		iconDescriptionMapping.put(3, "wolkig");
		iconDescriptionMapping.put(4, "teils sonnig, teils neblig");
		iconDescriptionMapping.put(5, "teils wolkig, teils neblig trüb");
		iconDescriptionMapping.put(6, "wechselnd wolkig mit Schauern");
		iconDescriptionMapping.put(7, "wechselnd wolkig mit starken Schauern");
		iconDescriptionMapping.put(8, "wechselnd wolkig mit Schauern und Gewittern");
		iconDescriptionMapping.put(9, "wechselnd wolkig mit Regen und Gewitter");
		iconDescriptionMapping.put(10, "wechselnd wolkig mit Schnee-Regenschauern");
		iconDescriptionMapping.put(11, "wechselnd wolkig mit starken Schnee-Regenschauern");
		iconDescriptionMapping.put(12, "wechselnd wolkig mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(13, "wechselnd wolkig mit Schneeschauern");
		iconDescriptionMapping.put(14, "wechselnd wolkig mit starken Schneeschauern");
		iconDescriptionMapping.put(15, "wechselnd wolkig mit Schneeschauern und Gewitter");
		iconDescriptionMapping.put(16, "bedeckt");
		iconDescriptionMapping.put(17, "bedeckt oder neblig trüb");
		iconDescriptionMapping.put(18, "neblig");
		iconDescriptionMapping.put(19, "leichter Regen");
		iconDescriptionMapping.put(20, "Regen");
		iconDescriptionMapping.put(21, "klar");
		iconDescriptionMapping.put(22, "leicht bewölkt");
		iconDescriptionMapping.put(23, "wolkig");
		iconDescriptionMapping.put(24, "teils klar, teils neblig");
		iconDescriptionMapping.put(25, "teils wolkig, teils neblig trüb");
		iconDescriptionMapping.put(26, "wechselnd wolkig mit Schauern");
		iconDescriptionMapping.put(27, "wechselnd wolkig mit starken Regenschauern");
		iconDescriptionMapping.put(28, "wechselnd wolkig mit Schauern und Gewitter");
		iconDescriptionMapping.put(29, "wechselnd wolkig mit Regen und Gewitter");
		iconDescriptionMapping.put(30, "wechselnd wolkig mit Schnee-Regenschauern");
		iconDescriptionMapping.put(31, "wechselnd wolkig mit starken Schnee-Regenschauern");
		iconDescriptionMapping.put(32, "wechselnd wolkig mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(33, "wechselnd wolkig mit Schneeschauern");
		iconDescriptionMapping.put(34, "wechselnd wolkig mit starken Schneeschauern");
		iconDescriptionMapping.put(35, "wechselnd wolkig mit Schneeschauern und Gewitter");
		iconDescriptionMapping.put(36, "Regen mit Gewitter");
		iconDescriptionMapping.put(37, "leichter Schneeregen");
		iconDescriptionMapping.put(38, "Schneeregen");
		iconDescriptionMapping.put(39, "bedeckt mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(40, "leichter Schneefall");
		iconDescriptionMapping.put(41, "Schneefall");
		iconDescriptionMapping.put(42, "bedeckt mit Schneefall und Gewitter");

		initLayout();
	}

	public WeatherIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		iconDescriptionMapping.put(1, "sonnig");
		iconDescriptionMapping.put(2, "leicht bewölkt");
		iconDescriptionMapping.put(3, "wolkig");
		iconDescriptionMapping.put(4, "teils sonnig, teils neblig");
		iconDescriptionMapping.put(5, "teils wolkig, teils neblig trüb");
		iconDescriptionMapping.put(6, "wechselnd wolkig mit Schauern");
		iconDescriptionMapping.put(7, "wechselnd wolkig mit starken Schauern");
		iconDescriptionMapping.put(8, "wechselnd wolkig mit Schauern und Gewittern");
		iconDescriptionMapping.put(9, "wechselnd wolkig mit Regen und Gewitter");
		iconDescriptionMapping.put(10, "wechselnd wolkig mit Schnee-Regenschauern");
		iconDescriptionMapping.put(11, "wechselnd wolkig mit starken Schnee-Regenschauern");
		iconDescriptionMapping.put(12, "wechselnd wolkig mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(13, "wechselnd wolkig mit Schneeschauern");
		iconDescriptionMapping.put(14, "wechselnd wolkig mit starken Schneeschauern");
		iconDescriptionMapping.put(15, "wechselnd wolkig mit Schneeschauern und Gewitter");
		iconDescriptionMapping.put(16, "bedeckt");
		iconDescriptionMapping.put(17, "bedeckt oder neblig trüb");
		iconDescriptionMapping.put(18, "neblig");
		iconDescriptionMapping.put(19, "leichter Regen");
		iconDescriptionMapping.put(20, "Regen");
		iconDescriptionMapping.put(21, "klar");
		iconDescriptionMapping.put(22, "leicht bewölkt");
		iconDescriptionMapping.put(23, "wolkig");
		iconDescriptionMapping.put(24, "teils klar, teils neblig");
		iconDescriptionMapping.put(25, "teils wolkig, teils neblig trüb");
		iconDescriptionMapping.put(26, "wechselnd wolkig mit Schauern");
		iconDescriptionMapping.put(27, "wechselnd wolkig mit starken Regenschauern");
		iconDescriptionMapping.put(28, "wechselnd wolkig mit Schauern und Gewitter");
		iconDescriptionMapping.put(29, "wechselnd wolkig mit Regen und Gewitter");
		iconDescriptionMapping.put(30, "wechselnd wolkig mit Schnee-Regenschauern");
		iconDescriptionMapping.put(31, "wechselnd wolkig mit starken Schnee-Regenschauern");
		iconDescriptionMapping.put(32, "wechselnd wolkig mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(33, "wechselnd wolkig mit Schneeschauern");
		iconDescriptionMapping.put(34, "wechselnd wolkig mit starken Schneeschauern");
		iconDescriptionMapping.put(35, "wechselnd wolkig mit Schneeschauern und Gewitter");
		iconDescriptionMapping.put(36, "Regen mit Gewitter");
		iconDescriptionMapping.put(37, "leichter Schneeregen");
		iconDescriptionMapping.put(38, "Schneeregen");
		iconDescriptionMapping.put(39, "bedeckt mit Schneeregen und Gewitter");
		iconDescriptionMapping.put(40, "leichter Schneefall");
		iconDescriptionMapping.put(41, "Schneefall");
		iconDescriptionMapping.put(42, "bedeckt mit Schneefall und Gewitter");

		initLayout();
	}


	private void initLayout() {
		// findViewById returns null when an id is absent, which would only surface later, when
		// bindData uses the field.
		weatherIcon = (ImageView) findViewById(R.id.weatherIcon);
		weatherIconDescription = (TextView) findViewById(R.id.weatherIconDescription);
	}


	/**
	 * The image is set before and outside the try, so a missing drawable never blocks the
	 * description update; a null icon, however, throws from getDrawableIcon.
	 */
	public void bindData(Icon icon) {
		weatherIcon.setImageDrawable(getDrawableIcon(icon));

		try {
			// For example, "7" parses to 7 and shows "wechselnd wolkig mit starken Schauern". "50"
			// parses but has no entry, so map.get gives null and the text is cleared. "7a" throws
			// NumberFormatException, which is caught and logged, so the previous text stays.
			int iconType = Integer.parseInt(icon.getType());
			weatherIconDescription.setText(iconDescriptionMapping.get(iconType));
		} catch (Exception e) {
			Log.e("WeatherIcon", "Fehler beim Mapping (Type zu Beschreibung)", e);
		}
	}

	private Drawable getDrawableIcon(Icon icon) {
		// Icon laden
		String drawableName = "weater_icon_" + icon.getType();

		// getIdentifier resolves the name at run time in the app's own package and returns 0 when
		// no drawable has that name; for example, type "3" looks for drawable "weater_icon_3".
		int drawableId = getResources().getIdentifier(drawableName, "drawable", getContext().getApplicationInfo().packageName);
		try {
			// An id of 0 makes this throw Resources.NotFoundException. That is logged, and the
			// method falls through to return null, which bindData passes to setImageDrawable to
			// clear the image.
			return ResourcesCompat.getDrawable(getResources(), drawableId, null);
		} catch (Exception e) {
			Log.e(WeatherIcon.class.getName(), "Wetter-Icon konnte nicht geladen werden", e);
		}
		return null;
	}


	/**
	 * Names the layout for the LayoutRessourceView base; it must define the weatherIcon and
	 * weatherIconDescription ids that initLayout looks up.
	 */
	@Override
	protected int getLayoutRessource() {
		return R.layout.view_weather_icon;
	}

}
