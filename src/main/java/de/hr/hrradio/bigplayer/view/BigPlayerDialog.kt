/*
 * Hosts a BigPlayerView inside a bottom sheet dialog. The constructor creates the view once, sets
 * it as content, raises the sheet's peek height and makes the view's close button dismiss the
 * dialog. show and dismiss switch the view's handlePlaylistChanges on and off, so it reacts to
 * playlist changes only while shown. Station setup and window colouring are posted to the view's
 * queue, so they run after super.show.
 */
package de.hr.hrradio.bigplayer.view

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.radiostations.RadioStationManager

class BigPlayerDialog(activity: Activity,
                      audioPlaybackController: AudioPlaybackController,
                      isLandscapeMode: Boolean) :
        BottomSheetDialog(activity, R.style.BottomSheetTheme) {

    private val bigPlayerView: BigPlayerView = BigPlayerView(activity, audioPlaybackController, true, true, true, isLandscapeMode)

    init {
        // Kept off until show is called.
        this.bigPlayerView.handlePlaylistChanges = false
        setContentView(bigPlayerView)

        // The parent exists only after setContentView, and BottomSheetBehavior.from needs it, so
        // this order is required.
        val parent = this.bigPlayerView.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        // 800dp is converted to pixels for the current display density.
        bottomSheetBehavior.peekHeight = DpPixelUtil(activity).dpToPx(800)

        this.bigPlayerView.setOnCloseClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@BigPlayerDialog.dismiss()
            }
        })
    }

    override fun show() {
        this.bigPlayerView.handlePlaylistChanges = true

        // The posted block reads the selected station when it runs, and sets the navigation bar to
        // that station's link colour.
        this.bigPlayerView.post {
            val station = RadioStationManager.getInstance().selectedStation
            this@BigPlayerDialog.bigPlayerView.initStationEnvironment(station)

            this@BigPlayerDialog.window?.navigationBarColor = ContextCompat.getColor(this@BigPlayerDialog.context, station.linkColor)

            // Zero clears every system UI visibility flag on the dialog window.
            this@BigPlayerDialog.window?.decorView?.systemUiVisibility = 0
        }
        super.show()
    }

    override fun dismiss() {
        this.bigPlayerView.handlePlaylistChanges = false
        super.dismiss()
    }
}
