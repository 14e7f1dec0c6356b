/*
 * Converts between dp and pixels with the display density, using either the given Resources or the
 * application context. Results are cut down to an int, not rounded.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.content.res.Resources;

import de.hr.hrradio.MyApplication;

public class DpPixelUtil {
    public static int dpToPx(final Resources res, final int dp) {
        final float scale = res.getDisplayMetrics().density;
        // For example, 75 dp at density 2.625 gives 196.875, which is truncated to 196.
        return (int) (dp * scale);
    }

    public static int dpToPx(final int dp) {
        final float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    public static int pxToDp(final float px) {
        final float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        // For example, 100 px at density 3 gives 33.3, which is truncated to 33.
        return (int) (px / scale);
    }
}
