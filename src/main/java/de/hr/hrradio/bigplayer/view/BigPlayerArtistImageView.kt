package de.hr.hrradio.bigplayer.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import de.hr.appcommonslibrary.image.ImageLoader
import de.hr.appcommonslibrary.view.LayoutRessourceView
import de.hr.hrradio.R
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.playlist.util.TrackUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station

class BigPlayerArtistImageView : LayoutRessourceView {

    private lateinit var stationIconCard: CardView
    private lateinit var stationIcon: ImageView
    private lateinit var trackImageCard: CardView
    private lateinit var trackImageBackground: FrameLayout
    private lateinit var trackImageView: ImageView
    private lateinit var trackImageCopyright: TextView

    override fun getLayoutRessource(): Int = R.layout.view_big_player_artist_image

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        initLayout()
    }

    private fun initLayout() {
        stationIconCard = findViewById(R.id.stationIconCard)
        stationIcon = findViewById(R.id.stationIcon)

        trackImageCard = findViewById(R.id.trackImageCard)
        trackImageBackground = findViewById(R.id.trackImageBackground)
        trackImageView = findViewById(R.id.trackImage)
        trackImageCopyright = findViewById(R.id.trackImageCopyright)
    }

    fun clear() {
        trackImageView.setImageDrawable(null)
    }

    fun bind(track: Track?) {
        bindImage(track)
        bindCopyright(track)
    }

    private fun bindImage(track: Track?) {
        // Only the "l" variant is checked. A track whose artist image lacks "l" still gets the
        // fallback icon, even if other variants exist.
        if (track != null && track.artistImage != null && track.artistImage.variants != null && track.artistImage.variants.l != null) {
            ImageLoader.load(context, track.artistImage.variants.l, trackImageView)
        } else {
            // No artist image available: show the track icon for the selected station instead
            Glide.with(context)
                    .load(TrackUtil.getTrackIconResId(track, RadioStationManager.getInstance().getSelectedStation()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(trackImageView)
        }
    }

    private fun bindCopyright(track: Track?) {
        // Clearing the text on the else branch stops a previous track's notice from staying next
        // to a new image.
        if (track != null && track.artistImage != null && track.artistImage.copyright != null) {
            trackImageCopyright.text = "© " + track.artistImage.copyright
        } else {
            trackImageCopyright.text = ""
        }
    }

    fun updateStationIcon(station: Station) {
        stationIcon.setImageDrawable(context.resources.getDrawable(station.logoResId))
        stationIconCard.setCardBackgroundColor(context.resources.getColor(station.primaryLogoColor))
    }

    fun updateTintColor(station: Station) {
        // The station's color resource id is resolved to a color int, which then fills the frame
        // behind the track image.
        val color = ContextCompat.getColor(context, station.linkColor)
        trackImageBackground.setBackgroundColor(color)
    }

    fun setImageSize(size: Int) {
        // The cast needs the card's parent to be a ConstraintLayout. With size 600, the card can
        // shrink but grows no wider than 600 px.
        val params = trackImageCard.layoutParams as ConstraintLayout.LayoutParams
        params.matchConstraintMaxWidth = size
    }
}
