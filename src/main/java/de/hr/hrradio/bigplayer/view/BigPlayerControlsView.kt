/*
 * Drives the big player's control row (play/pause/stop button, live button, step10/step60 skip
 * buttons, status line, volume slider) from a player state supplied by the caller.
 * handlePlayerState is the entry point: it maps each PlayerDevice.State to one handler. Each
 * handler sets the button icon, the accessibility description, which skip buttons are enabled and
 * the status text together, so the row stays consistent for that state. The child views are looked
 * up once during construction, and every other method assumes that lookup has run. Clicks are not
 * handled here; callers attach listeners through the setter methods, and station colours are
 * applied separately through updateTintColor.
 */
package de.hr.hrradio.bigplayer.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.hr.appcommonslibrary.view.LayoutRessourceView
import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.audiostreaming.util.TimeOffsetUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.TouchActionAnimator

class BigPlayerControlsView : LayoutRessourceView {

    /**
     * Uses BigPlayerView's class name, so this view's log lines appear under that tag.
     */
    private val LOG_TAG = BigPlayerView::class.java.simpleName

    // layout elements
    private lateinit var playButton: View
    /**
     * The image inside playButton: icon swaps and the station tint go here, while visibility and
     * contentDescription are set on playButton itself.
     */
    private lateinit var playButtonIcon: ImageView
    private lateinit var playLiveButton: View
    private lateinit var step10ForwardButton: ImageView
    private lateinit var step10BackwardButton: ImageView
    private lateinit var step60ForwardButton: ImageView
    private lateinit var step60BackwardButton: ImageView
    private lateinit var statusTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var volumeSlider: VolumeSlider
    private lateinit var playLiveButtonContainer: FrameLayout

    /**
     * Every constructor calls init after super, so the findViewById lookups only work if the
     * layout named by getLayoutRessource is already inflated when super returns.
     */
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        initLayout()
    }

    /**
     * Layout resource handed to the base class; it must contain every id looked up in initLayout.
     */
    override fun getLayoutRessource(): Int = R.layout.view_big_player_controls

    //-------------------------------------------
    // init
    //-------------------------------------------

    private fun initLayout() {
        // Each tappable control gets a TouchActionAnimator with the same scale constant; the
        // instance is not stored in a field.
        this.playButton = findViewById<View>(R.id.playButton)
        TouchActionAnimator(this.playButton, TouchActionAnimator.SCALE_SIZE_BUTTON)

        // Explicit cast: if the layout changes this id to a non-ImageView, construction fails with
        // a ClassCastException.
        this.playButtonIcon = findViewById<View>(R.id.playButtonIcon) as ImageView

        this.playLiveButton = findViewById(R.id.playLiveButton)
        TouchActionAnimator(this.playLiveButton, TouchActionAnimator.SCALE_SIZE_BUTTON)

        this.step10ForwardButton = findViewById(R.id.step10ForwardButton)
        TouchActionAnimator(this.step10ForwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)

        this.step10BackwardButton = findViewById(R.id.step10BackwardButton)
        TouchActionAnimator(this.step10BackwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)

        this.step60ForwardButton = findViewById(R.id.step60ForwardButton)
        TouchActionAnimator(this.step60ForwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)

        this.step60BackwardButton = findViewById(R.id.step60BackwardButton)
        TouchActionAnimator(this.step60BackwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)

        this.progressBar = findViewById(R.id.progressBar)
        this.statusTextView = findViewById(R.id.statusTextView)
        this.volumeSlider = findViewById(R.id.volumeSlider)
        this.playLiveButtonContainer = findViewById(R.id.playLiveButtonContainer)
    }

    //-------------------------------------------
    // functions
    //-------------------------------------------

    fun handlePlayerState(state: PlayerDevice.State, timeOffsetToLive: Long, isLive: Boolean) {
        when (state) {
            PlayerDevice.State.PLAYING -> handlePlaying(isLive, timeOffsetToLive)
            PlayerDevice.State.PAUSING -> handlePausing()
            PlayerDevice.State.BUFFERING -> handleBuffering()
            PlayerDevice.State.ENDING, PlayerDevice.State.INITIAL -> handleEnding()
        }
    }

    //-------------------------------------------
    // handle player states
    //-------------------------------------------

    private fun handleBuffering() {
        // Buffering only swaps the play button for the spinner and enables backward skipping;
        // forward buttons and status text keep whatever the previous state set.
        showProgressBar()
        enableBackward()
    }

    private fun handlePausing() {
        // The suffix starts with a space because it is appended to the station title. A title
        // "Radio" gives the description "Radio Stream fortsetzen". While paused both skip
        // directions are disabled.
        showPlay(" Stream fortsetzen")
        setStatusText(TimeOffsetUtil.getPauseText())
        disableForward()
        disableBackward()
    }

    private fun handlePlaying(live: Boolean, timeOffsetToLive: Long) {
        // Live playback shows stop, hides the live button and allows backward skips only.
        // Time-shifted playback shows pause, offers the live button, enables both directions and
        // shows the offset text.
        if (live) {
            showStop(" Livestream stoppen")
            hidePlayLive()
            disableForward()
            enableBackward()
            setStatusText(TimeOffsetUtil.getDefaultPlayText())
        } else {
            showPause(" Stream pausieren")
            showPlayLive()
            enableForward()
            enableBackward()
            setStatusText(TimeOffsetUtil.getRelativeTimeOffsetString(timeOffsetToLive))
        }
    }

    private fun handleEnding() {
        // ENDING and INITIAL share this reset: the play icon, no live button, no skipping and the
        // default text.
        showPlay(" Livestream starten")
        hidePlayLive()
        disableForward()
        disableBackward()
        setStatusText(TimeOffsetUtil.getDefaultPlayText())
    }

    //-------------------------------------------
    // button stats
    //-------------------------------------------

    private fun showStop(addText: String) {
        // showStop, showPlay and showPause differ only in the drawable. Each reads the selected
        // station at call time for the description and hides the spinner, so leaving the buffering
        // state happens through these calls.
        this.playButtonIcon
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_media_stop_24dp))
        val station = RadioStationManager.getInstance().selectedStation
        this.playButton.contentDescription = station.title + addText
        this.playButton.visibility = View.VISIBLE
        hideProgressBar()
    }

    private fun showPlay(addText: String) {
        this.playButtonIcon
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_media_play_48dp))
        val station = RadioStationManager.getInstance().selectedStation
        this.playButton.contentDescription = station.title + addText
        this.playButton.visibility = View.VISIBLE
        hideProgressBar()
    }

    private fun showPause(addText: String) {
        this.playButtonIcon
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_media_pause_48dp))
        val station = RadioStationManager.getInstance().selectedStation
        this.playButton.contentDescription = station.title + addText
        this.playButton.visibility = View.VISIBLE
        hideProgressBar()
    }

    private fun showProgressBar() {
        // INVISIBLE rather than GONE keeps the play button's space in the layout while the spinner
        // is shown.
        this.playButton.visibility = View.INVISIBLE
        this.progressBar.visibility = View.VISIBLE
        this.progressBar.isIndeterminate = true
    }

    private fun hideProgressBar() {
        // Indeterminate mode is switched off when the spinner is hidden and switched back on by
        // showProgressBar.
        this.progressBar.visibility = View.GONE
        this.progressBar.isIndeterminate = false
    }

    private fun setStatusText(text: String) {
        this.statusTextView.text = text
    }

    private fun showPlayLive() {
        this.playLiveButton.visibility = View.VISIBLE
    }

    /**
     * Public, so callers can also hide the live button outside handlePlayerState.
     */
    fun hidePlayLive() {
        this.playLiveButton.visibility = View.GONE
    }

    fun enableForward() {
        // Forward and backward are toggled as pairs: the step10 and step60 buttons of a direction
        // always share one state.
        Log.d(LOG_TAG, "enable forward")
        enableImageViewButton(this.step10ForwardButton)
        enableImageViewButton(this.step60ForwardButton)
    }

    fun disableForward() {
        Log.d(LOG_TAG, "disable forward")
        disableImageViewButton(this.step10ForwardButton)
        disableImageViewButton(this.step60ForwardButton)
    }

    fun enableBackward() {
        Log.d(LOG_TAG, "enable backward")
        enableImageViewButton(this.step10BackwardButton)
        enableImageViewButton(this.step60BackwardButton)
    }

    fun disableBackward() {
        Log.d(LOG_TAG, "disable backward")
        disableImageViewButton(this.step10BackwardButton)
        disableImageViewButton(this.step60BackwardButton)
    }

    private fun enableImageViewButton(imageViewButton: ImageView) {
        // Enabled means a solid white tint and clickable. The matching disabled look is a fixed
        // translucent colour literal with clickable off, so the tint is the only visual cue.
        imageViewButton.setColorFilter(context.resources.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
        imageViewButton.isClickable = true
    }

    private fun disableImageViewButton(imageViewButton: ImageView) {
        imageViewButton.setColorFilter(Color.parseColor("#81FFFFFF"), PorterDuff.Mode.SRC_IN)
        imageViewButton.isClickable = false
    }

    //-------------------------------------------
    // update tint color
    //-------------------------------------------

    fun updateTintColor(station: Station) {
        // The play icon gets the station's link colour, the live button container its interaction
        // colour, and the volume slider stays white whatever the station. The skip buttons are not
        // tinted here; their colour comes only from enable and disable.
        val stationLinkColor = ContextCompat.getColor(context, station.linkColor)
        val stationInteractionColor = ContextCompat
                .getColor(context, station.linkInteractionColor)
        val stationPrimaryLogoColor = ContextCompat
                .getColor(context, station.primaryLogoColor)
        this.playButtonIcon.setColorFilter(stationLinkColor, PorterDuff.Mode.SRC_IN)
        volumeSlider.setTint(ContextCompat.getColor(context, R.color.white))
        this.playLiveButtonContainer.setBackgroundColor(stationInteractionColor)
    }

    //-------------------------------------------
    // Listeners
    //-------------------------------------------

    fun setPlayBtnOnClickListener(listener: View.OnClickListener) {
        // Listeners go directly onto the child views; this class keeps no reference to them.
        this.playButton.setOnClickListener(listener)
    }

    fun setPlayLiveBtnOnClickListener(listener: View.OnClickListener) {
        this.playLiveButton.setOnClickListener(listener)
    }

    fun setStep10ForwardOnClickListener(listener: View.OnClickListener) {
        this.step10ForwardButton.setOnClickListener(listener)
    }

    fun setStep60ForwardOnClickListener(listener: View.OnClickListener) {
        this.step60ForwardButton.setOnClickListener(listener)
    }

    fun setStep10BackwardOnClickListener(listener: View.OnClickListener) {
        this.step10BackwardButton.setOnClickListener(listener)
    }

    fun setStep60BackwardOnClickListener(listener: View.OnClickListener) {
        this.step60BackwardButton.setOnClickListener(listener)
    }
}
