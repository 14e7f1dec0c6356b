/*
 * Shows Material Snackbars on the given view: a plain long one, or one with a colored action
 * button that is returned so the caller can keep or dismiss it.
 */
package de.hr.appcommonslibrary.view.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil {

    public static void showSnackBar(View rootView, String snackText) {
        Snackbar mSnackBar = Snackbar.make(
                rootView,
                snackText,
                Snackbar.LENGTH_LONG);
        mSnackBar.show();
    }

    public static Snackbar showSnackBar(View rootView, String snackText, String actionButtonText, int duration, int actionButtonClickColor, View.OnClickListener actionButtonListener) {
        Snackbar mSnackBar = Snackbar.make(
                rootView,
                snackText,
                duration);
        if (actionButtonListener != null) {
            mSnackBar.setAction(actionButtonText, actionButtonListener);
        } else {
            // A no-op listener is passed because Snackbar hides its action button when the
            // listener is null; this way the button still appears.
            mSnackBar.setAction(actionButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /* Do nothing */
                }
            });
        }
        mSnackBar.setActionTextColor(actionButtonClickColor);
        mSnackBar.show();
        return mSnackBar;
    }
}
