/*
 * Reads window and system bar sizes for an Activity. Width and height come from the default
 * display's metrics; bar heights come from the theme's action bar size or from the platform's
 * dimension resources, with 0 when a resource is missing. getNavigationToolbarAndStatusBarHeight
 * adds up both bar lookups, and toolbarHeightPx is a public static value shared by all instances.
 */
package de.hr.appcommonslibrary.view.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

public class WindowUtil {

    private Activity context;

    /**
     * Zwischengespeicherte Toolbar-Höhe, die bei API < 21 bevorzugt zurückgegeben wird.
     */
    public static Integer toolbarHeightPx;

    private final DpPixelUtil dpPixelUtil;


    public WindowUtil(Activity activity) {
        this.context = activity;
        dpPixelUtil = new DpPixelUtil(activity);
    }

    public float getWindowHeightInDp() {
        // pxToDp truncates to an int, so the returned float never has a fraction.
        return dpPixelUtil.pxToDp(getWindowHeightInPx());
    }

    public float getWindowHeightInPx() {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public float getWindowWidthInPx() {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public int calculate16to9HeightInPxByWidthMatch() {
        // 0.5625 is 9/16; example: width 1080 gives 607.5, returned as 607.
        return (int) (getWindowWidthInPx() * 0.5625);
    }

    /**
     * Lookup order: cached toolbarHeightPx below API 21, then the theme's actionBarSize in pixels
     * when positive, then the system navigation_bar_height dimension; a theme lookup that throws
     * is logged and falls through.
     */
    public int getNavigationToolbarHeightInPx() {
        // Bei API < 21 die zwischengespeicherte Toolbar-Höhe verwenden, falls vorhanden
        if ((Build.VERSION.SDK_INT < 21) && (toolbarHeightPx != null)) {
            return toolbarHeightPx;
        }

        try {
            final TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
                if (toolbarHeight > 0) {
                    return toolbarHeight;
                }
            }
        } catch (Exception e) {
            Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der NavigationBar-Höhe", e);
        }

        // Fallback: NavigationBar-Höhe zurückgeben
        int navigationBarHeight = getHeight("navigation_bar_height");
        return navigationBarHeight;
    }

    public int getStatusBarHeight() {
        try {
            int statusBarHeight = getHeight("status_bar_height");
            return statusBarHeight;
        } catch (Exception e) {
            Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der StatusBar-Höhe", e);
        }
        return 0;
    }

    private int getHeight(String paramKey) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the name is not found, so the method then returns 0.
        int heightResourceId = resources.getIdentifier(paramKey, "dimen", "android");
        if (heightResourceId > 0) {
            return resources.getDimensionPixelSize(heightResourceId);
        }
        return 0;
    }

    public int getNavigationToolbarAndStatusBarHeight() {
        int statusBarH = 0;
        // Below API 21 only the toolbar height is returned.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarH = getStatusBarHeight();
        }
        return statusBarH + getNavigationToolbarHeightInPx();
    }
}
