/*
 * Converts between dp and pixels using the display density, truncating results toward zero.
 */
package de.hr.appcommonslibrary.view.util;

import android.content.Context;
import android.content.res.Resources;

public class DpPixelUtil {

    private Context context;

    public DpPixelUtil(Context context) {
        this.context = context;
    }

    public int dpToPx(Resources resources, int dp) {
        // Example: density 2.625 and 10 dp give 26.25, returned as 26. Uses the given resources,
        // not the stored context.
        return (int) (dp * resources.getDisplayMetrics().density);
    }

    public int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }
}
