/*
 * Text view that sets its font size to either its original size or a larger one, based on the
 * boolean preference "pref_big_document_font" in the default shared preferences. The size only
 * changes when a caller invokes adjustConfigurableFontSize.
 */
package de.hr.appcommonslibrary.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;

public class ConfigurableFontSizeTextView extends AppCompatTextView {

    private Float originalTextSizeInPx;
    private DpPixelUtil dpPixelUtil;

    public ConfigurableFontSizeTextView(Context context) {
        super(context);

        dpPixelUtil = new DpPixelUtil(context);
    }

    public ConfigurableFontSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dpPixelUtil = new DpPixelUtil(context);
    }

    public ConfigurableFontSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dpPixelUtil = new DpPixelUtil(context);
    }


    public void adjustConfigurableFontSize() {

        // The size is captured on the first call only, so repeated calls always start from the
        // original size and never grow it further.
        if (originalTextSizeInPx == null) {

            // Ermittle und speichere alte Schriftgröße
            originalTextSizeInPx = getTextSize();
        }

        // Passe Schriftgröße den Einstellungen an
        boolean isLargeFontEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_big_document_font", false);
        if (isLargeFontEnabled) {

            // Erhöhe Schriftgröße
            setTextSize(pixelsToSp(originalTextSizeInPx + dpPixelUtil.dpToPx(5)));

        } else {

            // Schriftgröße wieder auf Originalgröße setzen
            setTextSize(pixelsToSp(originalTextSizeInPx));
        }


    }

    /**
     * setTextSize(float) expects sp, so pixels are divided by scaledDensity. For example, 42 px at
     * a scaledDensity of 3.0 gives 14 sp; with the large font and 15 px added, 57 px gives 19 sp.
     */
    private float pixelsToSp(float px) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
}
