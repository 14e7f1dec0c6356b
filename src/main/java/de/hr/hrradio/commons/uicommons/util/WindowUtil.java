/*
 * Reads window size, system bar heights and nav-bar styling. Sizes come from the activity's
 * default display metrics. Toolbar height comes from the theme's actionBarSize, and the system
 * dimens named status_bar_height and navigation_bar_height are read through the application
 * context. The light navigation bar helpers add or remove the light flag and set a matching bar
 * color.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;

public class WindowUtil {

    /**
     * Returned as-is only below API 21 and only when it is not null; from API 21 the height is
     * always resolved again.
     */
    public static Integer toolbarHeightPx;

    /**
     * pxToDp truncates to an int before it is widened back to float, so the result has no
     * fraction.
     */
    public static float getWindowHeightInDp(final Activity context){
        return DpPixelUtil.pxToDp(getWindowHeightInPx(context));
    }

    public static float getWindowHeightInPx(final Activity context){
        final Display display = context.getWindowManager().getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static float getWindowWidthInPx(final Activity context){
        final Display display = context.getWindowManager().getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int calculate16to9HeightInPxByWidthMatch(final Activity context){
        // For example, a width of 1080 px gives 607.5, which is truncated to 607.
        return (int) (getWindowWidthInPx(context) * (9d / 16d));
    }

    public static int getNavigationToolbarHeightInPx(){

        if(Build.VERSION.SDK_INT < 21 && toolbarHeightPx != null) return toolbarHeightPx;

        try{
            final TypedValue typedValue = new TypedValue();
            final Context context = MyApplication.getAppContext();
            // A theme without actionBarSize, a non-positive size or any exception falls through to
            // the system navigation_bar_height dimen.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                final int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
                if(actionBarHeight > 0){
                    return actionBarHeight;
                }
            }
        }
        catch (final Exception e){
            Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der NavigationBar-Höhe", e);
        }
        return getHeight("navigation_bar_height");
    }

    public static int getStatusBarHeight(){
        try{
            return getHeight("status_bar_height");
        }
        catch (final Exception e){
            Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der StatusBar-Höhe", e);
            return 0;
        }

    }

    private static int getHeight(final String name){
        final Resources resources = MyApplication.getAppContext().getResources();
        // getIdentifier returns 0 when the dimen does not exist, so a missing name yields a height
        // of 0.
        final int id = resources.getIdentifier(name, "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static int getNavigationToolbarAndStatusBarHeight(){
        // Below API 21 only the toolbar height is returned; from 21 the status bar height is
        // added.
        if(Build.VERSION.SDK_INT >= 21) {
            return getStatusBarHeight()+ getNavigationToolbarHeightInPx();
        }
        else{
            return getNavigationToolbarHeightInPx();
        }
    }

    public static void setLightNavigationBar(final Activity activity){
        if (Build.VERSION.SDK_INT >= 26) {
            // The flag is ORed into the current visibility flags so other system UI flags stay
            // set. The white bar color lets the dark icons the flag requests stay readable.
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setNavigationBarColor(Color.WHITE);
        }
    }

    public static void clearLightNavigationBar(final Activity activity){
        // On API 23 to 25 only the bar color changes; the light flag is cleared only from 26,
        // where it exists.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT >= 26) {
                int flags = activity.getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            }
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.black));
        }
    }



}
