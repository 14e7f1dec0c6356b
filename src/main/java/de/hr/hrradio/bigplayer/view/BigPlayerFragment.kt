/*
 * Hosts the full-size player: the layout is inflated in onCreateView, and onViewCreated builds a
 * BigPlayerView around the application's playback controller and places it in the layout. A
 * one-shot layout listener then sizes the player's artist image from the fragment's measured
 * height.
 */
package de.hr.hrradio.bigplayer.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R

class BigPlayerFragment : Fragment() {
    private var bigPlayerView: BigPlayerView? = null
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private lateinit var dpPixelUtil: DpPixelUtil

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set here because the layout listener reads it later, and onCreateView runs before
        // onViewCreated.
        dpPixelUtil = DpPixelUtil(context)
        return inflater.inflate(R.layout.fragment_big_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the application is not MyApplication, has no controller, or the context is gone, no
        // player is created and the placeholder stays empty.
        activity?.application?.let { application ->
            (application as? MyApplication)?.audioPlaybackController?.let { audioPlaybackController ->
                val context = this.context ?: return
                bigPlayerView = BigPlayerView(
                    context,
                    audioPlaybackController = audioPlaybackController,
                    showCloseIcon = false,
                    showShareButton = true,
                    roundEdges = false,
                    landscapeMode = false
                )
                // The -1 values are MATCH_PARENT for width and height, so the player fills the
                // placeholder.
                view.findViewById<FrameLayout>(R.id.bigPlayerViewPlaceholder)
                    .addView(bigPlayerView, -1, -1)
                // Size the artist image once the fragment's layout height is known
                onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed first so the resize happens only on the first layout pass.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        this@BigPlayerFragment.view?.let {
                            val height = it.height
                            // For example, a height of 1800 px at density 3 gives 1800 - 180 =
                            // 1620 px.
                            bigPlayerView?.adjustArtistImageSize(height - dpPixelUtil.dpToPx(60))
                        }
                    }
                }
                view.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = BigPlayerFragment()
    }
}
