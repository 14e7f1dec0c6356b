/*
 * Shows the active track of the selected radio station in a portrait or landscape layout and wires
 * its buttons to the AudioPlaybackController. Track data comes from the controller's track
 * callbacks and from station changes reported by the RadioStationManager singleton. Both paths end
 * in bindData, which refreshes the artist image, the title texts and the background. The two
 * listeners are added when the view is attached and removed when it is detached. The host can stop
 * track updates through handlePlaylistChanges, and it sizes the artist image with
 * adjustArtistImageSize once the view has been laid out.
 */
package de.hr.hrradio.bigplayer.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory

import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController.AudioPlaybackListener
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.RadioStationManager.RadioStationManagerListener
import de.hr.hrradio.commons.radiostations.Station

/**
 * Big player view showing the active track of the selected station with playback controls.
 */
class BigPlayerView internal constructor(
    context: Context,
    private val audioPlaybackController: AudioPlaybackController,
    showCloseIcon: Boolean,
    showShareButton: Boolean,
    roundEdges: Boolean,
    landscapeMode: Boolean
) : FrameLayout(context) {

    /**
     * When false, handlePlaylistChange drops track updates from the controller, but
     * initStationEnvironment still binds data on station changes.
     */
    var handlePlaylistChanges = true
    /**
     * The close and share buttons are nullable and always reached through safe calls, so a layout
     * without them turns the close listener and sharing into no-ops.
     */
    private var closeButton: ImageView? = null
    private var shareButton: View? = null
    private lateinit var mediaRouteButton: MediaRouteButton
    private lateinit var artistImageView: BigPlayerArtistImageView
    private lateinit var controlsView: BigPlayerControlsView
    private lateinit var trackMetadata: LinearLayout
    private lateinit var titleTextView: TextView
    private lateinit var artistTextView: TextView
    private lateinit var statusTextView: TextView
    private lateinit var backgroundView: BigPlayerBackgroundView
    /**
     * Set from the constructor context, which must be an Activity or the cast throws
     * ClassCastException; bindData reads it to skip updates once the activity is destroyed.
     */
    private val activity: Activity
    private lateinit var audioPlaybackListener: AudioPlaybackListener
    private lateinit var radioStationManagerListener: RadioStationManagerListener

    init {
        activity = context as Activity
        init(showCloseIcon, showShareButton, roundEdges, landscapeMode)
    }

    private fun init(
        showCloseIcon: Boolean,
        showShareButton: Boolean,
        roundEdges: Boolean,
        landscapeMode: Boolean
    ) {
        // Width fills the parent and height wraps the inflated content.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        val res = if (landscapeMode) {
            R.layout.view_big_player_landscape
        } else {
            R.layout.view_big_player
        }
        // Passing this as root with attachToRoot false gives the inflated root FrameLayout params,
        // and addView then makes it the single child.
        addView(LayoutInflater.from(context).inflate(res, this, false))
        // Order matters: initLayout assigns the lateinit views that every later step and listener
        // touches, and the two listeners are created last and registered only while the view is
        // attached, so callbacks only reach views that are already assigned.
        initLayout(showCloseIcon, showShareButton, roundEdges)
        initControlsView()
        initStepButtons()
        initShareButton()
        initCastSupport()
        initAudioServiceCallback()
        initRadioStationManager()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here rather than in init means a view that is not attached neither receives
        // callbacks nor stays referenced by the controller and the singleton; onDetachedFromWindow
        // undoes both registrations.
        audioPlaybackController.addListener(audioPlaybackListener)
        RadioStationManager.getInstance().addListener(radioStationManagerListener)
    }

    override fun onDetachedFromWindow() {
        audioPlaybackController.removeListener(audioPlaybackListener)
        RadioStationManager.getInstance().removeListener(radioStationManagerListener)
        super.onDetachedFromWindow()
    }

    private fun initLayout(showCloseIcon: Boolean, showShareButton: Boolean, roundEdges: Boolean) {
        artistImageView = findViewById(R.id.artistImageView)
        controlsView = findViewById(R.id.controlsView)
        trackMetadata = findViewById(R.id.trackMetadata)
        titleTextView = findViewById(R.id.titleTextView)
        artistTextView = findViewById(R.id.artistTextView)
        statusTextView = findViewById(R.id.statusTextView)
        closeButton = findViewById(R.id.closeButton)
        // GONE rather than INVISIBLE, so a hidden close or share button takes no space in the
        // layout.
        if (!showCloseIcon) {
            closeButton?.visibility = View.GONE
        }
        shareButton = findViewById(R.id.shareButton)
        if (!showShareButton) {
            shareButton?.visibility = View.GONE
        }
        backgroundView = findViewById(R.id.backgroundView)
        backgroundView.setRoundEdges(roundEdges)
        mediaRouteButton = findViewById(R.id.mediaRouteButton)
    }

    private fun initControlsView() {
        // Each step listener passes a fixed amount, 10 or 60, to the matching stepForward or
        // stepBackward call.
        controlsView.setPlayBtnOnClickListener { audioPlaybackController.togglePlayPause() }
        controlsView.setPlayLiveBtnOnClickListener { audioPlaybackController.playLive() }
        controlsView.setStep10ForwardOnClickListener { audioPlaybackController.stepForward(10) }
        controlsView.setStep60ForwardOnClickListener { audioPlaybackController.stepForward(60) }
        controlsView.setStep10BackwardOnClickListener { audioPlaybackController.stepBackward(10) }
        controlsView.setStep60BackwardOnClickListener { audioPlaybackController.stepBackward(60) }
    }

    private fun initStepButtons() {
        // Both step directions start disabled; backToLive disables forward again, and other
        // changes go through controlsView.handlePlayerState.
        controlsView.disableForward()
        controlsView.disableBackward()
    }

    private fun initShareButton() {
        shareButton?.setOnClickListener { share() }
    }

    private fun initAudioServiceCallback() {
        audioPlaybackListener = object : AudioPlaybackListener {
                override fun onTracksChanged(stationGroupedTracks: StationGroupedTracks) {
                    handlePlaylistChange(stationGroupedTracks)
                }

                override fun onPlayerStateChanged(
                    playerState: PlayerDevice.State,
                    timeOffsetToLive: Long,
                    isLive: Boolean
                ) {
                    handlePlayerState(playerState, timeOffsetToLive, isLive)
                }

                // Hides the play-live button and disables forward stepping, which puts forward
                // stepping back in the state initStepButtons sets.
                override fun backToLive() {
                    controlsView.hidePlayLive()
                    controlsView.disableForward()
                }
            }
    }

    private fun initCastSupport() {
        // The cast route button is set up with the application context rather than the activity.
        val app = context.applicationContext
        CastButtonFactory.setUpMediaRouteButton(app, mediaRouteButton)
    }

    private fun initRadioStationManager() {
        radioStationManagerListener = object : RadioStationManagerListener {
                override fun onStationChange(station: Station) {
                    initStationEnvironment(station)
                }
            }
    }

    /**
     * Public so a host can fill the view for a station, and also run by the station listener. The
     * station icon and tint are updated even when the connector has no track data; in that case
     * the safe calls pass null to bindData, which shows the placeholder title.
     */
    fun initStationEnvironment(station: Station) {
        artistImageView.updateStationIcon(station)
        updateTintColor(station)
        val currentTracks = audioPlaybackController.audioServiceUiConnector.getCurrentTrackData(station.id)
        val activeTrack = currentTracks?.activeTrack
        bindData(activeTrack)
    }

    private fun handlePlayerState(
        state: PlayerDevice.State,
        timeOffsetToLive: Long,
        isLive: Boolean
    ) {
        // Logs the player state together with its offset to live before passing it on.
        Log.d(
            LOG_TAG,
            "$state timeOffsetToLive=$timeOffsetToLive"
        )
        controlsView.handlePlayerState(state, timeOffsetToLive, isLive)
    }

    private fun handlePlaylistChange(stationGroupedTracks: StationGroupedTracks) {
        if (!handlePlaylistChanges) {
            return
        }
        // Reads the station that is selected now, not one named in the update; if the update has
        // no entry for that station, the safe call binds null and shows the placeholder.
        val radioStationManager = RadioStationManager.getInstance()
        val currentStation = radioStationManager.selectedStation
        val currentTracks = stationGroupedTracks.getTimeGroupedTracks(currentStation.id)
        val activeTrack = currentTracks?.activeTrack
        bindData(activeTrack)
    }

    /**
     * Reduces the parent height by twice the title height, the controls, the share button and the
     * margins of each block. For example, a parent of 800, a title of 40 (minus 80), metadata
     * margins 8+8, controls 120 with margins 16+16, a share button of 48 with margins 8+8 and
     * image margins 12+12 leave 464. Heights read 0 before layout, and the result is not clamped,
     * so a small parent can give a negative size.
     */
    fun adjustArtistImageSize(parentContainerHeight: Int) {
        var imageSize = parentContainerHeight
        // reduce height by the title height
        imageSize -= titleTextView.height * 2
        // reduce height according to additional margin
        val group = trackMetadata.layoutParams as MarginLayoutParams
        imageSize -= group.topMargin
        imageSize -= group.bottomMargin
        // reduce height by the controls height
        imageSize -= controlsView.height
        // reduce height according to additional margin
        val layoutParams = controlsView.layoutParams as MarginLayoutParams
        imageSize -= layoutParams.topMargin
        imageSize -= layoutParams.bottomMargin
        // reduce height by the share button height
        imageSize -= shareButton?.height ?: 0
        // reduce height according to additional margin
        var marginLayoutParams = shareButton?.layoutParams as? MarginLayoutParams
        // If the share button is missing or its params are not MarginLayoutParams, the safe cast
        // yields null and 0 is subtracted.
        imageSize -= marginLayoutParams?.topMargin ?: 0
        // reduce height according to additional margin
        marginLayoutParams = shareButton?.layoutParams as? MarginLayoutParams
        imageSize -= marginLayoutParams?.bottomMargin ?: 0
        // reduce height according to additional margin
        val artistImageBlock = artistImageView.layoutParams as MarginLayoutParams
        imageSize -= artistImageBlock.topMargin
        imageSize -= artistImageBlock.bottomMargin
        // adjust ui components to maximum image size
        artistImageView.setImageSize(imageSize)
    }

    private fun share() {
        val audioServiceUiConnector = audioPlaybackController.audioServiceUiConnector
        val radioStationManager = RadioStationManager.getInstance()
        val currentStation = radioStationManager.selectedStation
        val currentTracks = audioServiceUiConnector.getCurrentTrackData(currentStation.id)
        // Without a track for the selected station, a toast is shown and no share intent is sent.
        if (currentTracks == null || currentTracks.activeTrack == null) {
            Toast.makeText(context, "Aktuell liegen keine Titelinformationen vor", Toast.LENGTH_SHORT)
                .show()
            return
        }
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // Shares only the title when the artist string is null or empty; otherwise the text has
        // the form "title - artist".
        if (currentTracks.activeTrack?.artistDisplayString.isNullOrEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, currentTracks.activeTrack?.title)
        } else {
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                currentTracks.activeTrack?.title + " - " + currentTracks.activeTrack?.artistDisplayString
            )
        }
        sendIntent.type = "text/plain"
        // The chooser lets the user pick the receiving app every time, and it is started from the
        // view's context.
        context.startActivity(Intent.createChooser(sendIntent, "Teilen über"))
    }

    private fun bindData(activeTrack: Track?) {
        // nothing to bind once the hosting activity is destroyed
        if (activity.isDestroyed) {
            return
        }
        // Clearing first stops an earlier track's image from staying when the new track is null or
        // has no image.
        artistImageView.clear()
        artistImageView.bind(activeTrack)
        bindTitle(activeTrack)
        backgroundView.bindArtistImage(activeTrack)
    }

    private fun bindTitle(activeTrack: Track?) {
        if (activeTrack != null) {
            titleTextView.text = activeTrack.title
            // A missing artist becomes an empty string so the previous artist text does not
            // remain.
            artistTextView.text = activeTrack.artistDisplayString ?: ""
        } else {
            titleTextView.text = "Keine Titelinfos"
            artistTextView.text = ""
        }
    }

    /**
     * Applies the same station tint to the image, the controls and the background, so they stay
     * matched after a station change.
     */
    private fun updateTintColor(station: Station) {
        artistImageView.updateTintColor(station)
        controlsView.updateTintColor(station)
        backgroundView.updateTintColor(station)
    }

    /**
     * Passing null removes the close listener; without a close button in the layout, nothing
     * happens.
     */
    fun setOnCloseClickListener(onCloseClickListener: OnClickListener?) {
        closeButton?.setOnClickListener(onCloseClickListener)
    }

    companion object {

        /**
         * The simple class name serves as the log tag for handlePlayerState.
         */
        private val LOG_TAG = BigPlayerView::class.java.simpleName
    }
}
