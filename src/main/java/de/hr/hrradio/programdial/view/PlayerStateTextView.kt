package de.hr.hrradio.programdial.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.audiostreaming.util.TimeOffsetUtil

class PlayerStateTextView : AppCompatTextView {
    /**
     * Every constructor runs init, so the styling applies whether the view is created in code or
     * inflated from XML.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Initializes the UI element.
     */
    private fun init() {
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setTextColor(context.resources.getColor(R.color.radioTitleTeaserText))
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // DIP rather than SP, so this text does not scale with the user's font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        gravity = Gravity.CENTER
    }

    /**
     * Sets and displays the given player state/time offset.
     * @param playerState The device's player state.
     * @param timeOffsetToLive The time offset to live for timeshift or replay mode.
     * @param isLive Whether the player is playing live.
     */
    fun setPlayerState(playerState: PlayerDevice.State?, timeOffsetToLive: Long, isLive: Boolean) {
        // Only isLive decides the text: when live the offset is ignored and the default play text
        // is shown, otherwise timeOffsetToLive is formatted as a relative offset.
        text = if (isLive)
            TimeOffsetUtil.getDefaultPlayText()
        else
            TimeOffsetUtil.getRelativeTimeOffsetString(timeOffsetToLive)
    }
}
