/*
 * Compound view that pairs a Material slider with volume-down and volume-up icons, and hands the
 * slider to a VolumeSeekBarSyncer that ties it to the music stream volume. Every constructor runs
 * init, which looks up the child views and then creates the syncer. setTint colours the slider and
 * the icons alike. releaseRessources must be called when the view is discarded, so that the syncer
 * unregisters its observer.
 */
package de.hr.hrradio.bigplayer.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView

import androidx.annotation.ColorInt

import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider

import de.hr.appcommonslibrary.view.LayoutRessourceView
import de.hr.hrradio.R

import kotlin.math.roundToInt

class VolumeSlider : LayoutRessourceView {
    private var materialSlider: Slider? = null
    private var volumeDownIcon: ImageView? = null
    private var volumeUpIcon: ImageView? = null
    /**
     * Set only when both the context and the slider view were found; releaseRessources throws if
     * it was never set.
     */
    private lateinit var syncer: VolumeSeekBarSyncer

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
        initVolumeSlider()
    }

    private fun initLayout() {
        // These lookups return null unless the layout from getLayoutRessource is already inflated
        // when the constructor calls init.
        materialSlider = findViewById(R.id.materialSlider)
        volumeDownIcon = findViewById(R.id.volumeDownIcon)
        volumeUpIcon = findViewById(R.id.volumeUpIcon)
    }

    private fun initVolumeSlider() {
        val context: Context? = this.context
        if (context != null) {
            val slider = materialSlider
            if (slider != null) {
                syncer = VolumeSeekBarSyncer(context, slider)
                // The label shows the value rounded and followed by a percent sign, so 42.6
                // becomes "43%".
                slider.setLabelFormatter(LabelFormatter { value: Float -> "${value.roundToInt()}%" })
            }
        }
    }

    fun setTint(@ColorInt color: Int) {
        materialSlider?.thumbTintList = ColorStateList.valueOf(color)
        materialSlider?.trackActiveTintList = ColorStateList.valueOf(color)
        // SRC_IN replaces the icon's colours with the tint while keeping its shape.
        volumeDownIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        volumeUpIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun releaseRessources() {
        syncer.releaseRessources()
    }

    override fun getLayoutRessource(): Int {
        return R.layout.view_volume_slider
    }
}
