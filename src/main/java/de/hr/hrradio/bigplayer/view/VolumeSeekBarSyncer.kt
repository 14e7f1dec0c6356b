/*
 * Keeps a Material slider and the device's music stream volume in step in both directions. The
 * constructor reads the stream's volume limits, sets the slider from the current volume, adds
 * listeners that write slider moves to the AudioManager, and registers as a system settings
 * observer so that volume changes made elsewhere move the slider. Values map linearly between the
 * slider's valueFrom..valueTo range and the stream's min..max range. onChange runs on the looper
 * of the thread that built the instance, because the Handler is created there.
 */
package de.hr.hrradio.bigplayer.view

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings

import com.google.android.material.slider.Slider

class VolumeSeekBarSyncer(private val context: Context,
                          private val volumeSlider: Slider) : ContentObserver(Handler()) {

    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val streamMaxVolume: Int
    /**
     * Lowest music volume; the platform call for it exists only from API 28 (P), so older devices
     * use 0.
     */
    private var streamMinVolume: Int = 0
    private var previousVolume: Int = 0

    init {
        this.streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.streamMinVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        } else {
            this.streamMinVolume = 0
        }

        this.previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        initSeekBar()

        val safeContext = context.applicationContext
        // Watches all system settings and their descendants, not only the volume; the registration
        // stays on the application context's resolver until releaseRessources removes it.
        safeContext.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, this)
    }

    private fun initSeekBar() {
        volumeSlider.value = convertToSliderValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Fires on every value change, also while a drag is in progress; flag 0 sets the volume
        // without showing the system volume panel.
        volumeSlider.addOnChangeListener { slider, _, _ ->
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    convertToVolumeValue(slider.value),
                    0)
        }
        volumeSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
            }

            override fun onStopTrackingTouch(slider: Slider) {
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        convertToVolumeValue(slider.value),
                        0)
            }

        })
    }

    private fun convertToSliderValue(streamVolume: Int): Float {
        val sliderRange = volumeSlider.valueTo - volumeSlider.valueFrom
        val volumeRange = streamMaxVolume - streamMinVolume
        // Linear map: with a slider of 0..100 and a volume range of 0..15, volume 6 gives 0 + 100
        // * (6 / 15) = 40.0.
        return volumeSlider.valueFrom + (sliderRange * ((streamVolume - streamMinVolume) / volumeRange.toFloat()))
    }

    private fun convertToVolumeValue(sliderValue: Float): Int {
        val sliderRange = volumeSlider.valueTo - volumeSlider.valueFrom
        val volumeRange = streamMaxVolume - streamMinVolume
        // Inverse map, truncated by toInt: slider 40 gives 15 * 0.4 = 6, and slider 50 gives 7.5,
        // which becomes volume 7.
        return (streamMinVolume + (volumeRange * ((sliderValue - volumeSlider.valueFrom) / sliderRange))).toInt()
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Filters out notifications for settings that left the music volume unchanged.
        if (previousVolume != currentVolume) {
            volumeSlider.value = convertToSliderValue(currentVolume)
            previousVolume = currentVolume
        }
    }

    fun releaseRessources() {
        val safeContext = context.applicationContext
        safeContext.contentResolver.unregisterContentObserver(this)
    }
}
