package de.hr.hrradio.commons.uicommons.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.R

/**
 * If we have a large screen, we should keep the maximum content width to a reasonable size (see
 * [.MAX_WIDTH_DP]).
 */
class TabletSupportUtil {

    companion object {
        const val MAX_WIDTH_DP = 800
        const val MAX_DIALOG_WIDTH_DP = 550

        const val TABLET_WIDTH_INDICATOR = 800
        const val TABLET_HEIGHT_INDICATOR = 560

        /**
         * In case we have a large screen, this listener will add space between the current content
         * view and the parent view. This way the content view will occupy only
         * [.MAX_WIDTH_DP] which is centered afterwards.
         *
         * @param context A context
         * @param view    The content view for which the spacing should be added
         */
        @JvmStatic
        fun addSpaceForLargeScreen(context: Context?, view: View?) {
            // Only an Activity context adds padding. Any other context or a null view leaves the
            // view unchanged.
            if (context is Activity) {
                val dpPixelUtil = DpPixelUtil(context)

                if (view != null) {
                    // view.width includes the padding set by an earlier call, so repeated calls
                    // from a layout listener compute the same padding instead of growing it. The
                    // width is truncated to whole dp.
                    val widthDp = dpPixelUtil.pxToDp(view.width.toFloat()).toInt()
                    if (widthDp > MAX_WIDTH_DP) {
                        // A 1000dp wide view leaves 200dp spare, split into 100dp per side, so
                        // 800dp stays centred. Views at or below 800dp keep their padding.
                        val spaceWidthDp = widthDp - MAX_WIDTH_DP
                        val spaceWidthExclFromToMroductPx = dpPixelUtil
                                .dpToPx(spaceWidthDp)

                        val spaceForLargeScreenPx = spaceWidthExclFromToMroductPx / 2
                        // Only horizontal padding changes. Top and bottom keep their current
                        // values.
                        view.setPadding(spaceForLargeScreenPx, view.paddingTop,
                                spaceForLargeScreenPx, view.paddingBottom)
                    }
                }
            }
        }

        // As long as the view is not laid out its width is 0, which is <= MAX_WIDTH_DP. So we have
        // to wait until the view is laid out to be able to reliably determine its width.
        /**
         * For large screen we add space between the current content view and the parent view. This
         * way the content view will occupy only [.MAX_WIDTH_DP] which is centered afterwards.
         * The spacing is added as soon as the content view was laid out completely.
         * Use [.addSpaceForLargeScreen] if the view is already laid out.
         *
         * @param context A context
         * @param view    The content view for which the spacing should be added
         */
        @JvmStatic
        fun addSpaceForLargeScreenAfterLayouting(context: Context?, view: View?) {
            if (view != null) {
                val viewTreeObserver = view.viewTreeObserver
                // The listener is never removed, so padding is recomputed on every global layout,
                // such as after a rotation.
                viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        addSpaceForLargeScreen(context, view)
                    }
                })
            }
        }

        /**
         * Set dialog to define width depending whether we have a large or small screen.
         *
         * @param contentView The content view for which the width should be defined
         */
        @JvmStatic
        fun setMaxWidthForDialg(dialog: Dialog, activity: Activity, contentView: View) {
            val windowUtil = WindowUtil(activity)
            val dpPixelUtil = DpPixelUtil(contentView.context)

            // The listener is added only when the window is at least MAX_DIALOG_WIDTH_DP wide.
            // Narrower windows keep the dialog's default layout.
            if (windowUtil.getWindowWidthInPx() >= dpPixelUtil.dpToPx(MAX_DIALOG_WIDTH_DP)) {
                contentView.viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // Limit the dialog to the maximum dialog width
                                val maxWidthPx = dpPixelUtil.dpToPx(MAX_DIALOG_WIDTH_DP)
                                // The content width is only known after layout. Only content wider
                                // than the limit shrinks the window, and its height wraps the
                                // content.
                                if (contentView.width > maxWidthPx) {
                                    dialog.window?.setLayout(maxWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
                                }
                            }
                        })
            }
        }

        /**
         * @return 'true' if the current device is considered as a tablet
         */
        @JvmStatic
        fun isTablet(context: Context): Boolean {
            // The value comes from a resource, so it follows the qualifiers configured for
            // R.bool.isTablet.
            val isTablet = context.resources.getBoolean(R.bool.isTablet)
            Log.d("TabletSupportUtil", " --> isTablet: $isTablet")
            return isTablet
        }

        /**
         * Returns whether or not the reduced mode for large screens should be used.
         *
         * @return True if the screen is large enough to show the reduced mode, false otherwise.
         */
        @JvmStatic
        fun reducedModeIsActive(context: Context): Boolean {
            val metrics = context.resources.displayMetrics
            // 2560x1600 px at density 2 is 1280x800 dp, which passes both thresholds. Both must
            // hold, so a wide but short screen returns false.
            val dpWidth = metrics.widthPixels / metrics.density
            val dpHeight = metrics.heightPixels / metrics.density

            return dpWidth >= TABLET_WIDTH_INDICATOR && dpHeight >= TABLET_HEIGHT_INDICATOR
        }
    }
}
