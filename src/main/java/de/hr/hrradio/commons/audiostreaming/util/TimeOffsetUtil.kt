package de.hr.hrradio.commons.audiostreaming.util

object TimeOffsetUtil {

    @JvmStatic
    fun getRelativeTimeOffsetString(timeOffsetMs: Long): String {
        val SEC = 1000
        val MIN = 60

        // ca. 0m-1m: "weniger als 1 min vorher"
        if (0 <= timeOffsetMs/SEC && 59 >= timeOffsetMs/SEC) {
            return "Position im Stream: weniger als 1 min vorher"
        }

        // ca. 1m-59m: "ca. Xm min vorher"
        else if (60 <= timeOffsetMs/SEC && 3599 >= timeOffsetMs/SEC) {
            val m = timeOffsetMs/SEC/MIN
            return "Position im Stream: ca. $m min vorher"
        }

        // ca. 1h-1h59m: "ca. 1h Xm min vorher"
        else if (3600 <= timeOffsetMs/SEC && 7199 >= timeOffsetMs/SEC) {
            val m = (timeOffsetMs/SEC-3600)/MIN
            return "Position im Stream: ca. 1h $m min vorher"
        }

        // ca. >2h: "mehr als 2h vorher"
        else if (7200 <= timeOffsetMs/SEC && Integer.MAX_VALUE >= timeOffsetMs/SEC) {
            return "Position im Stream: mehr als 2h vorher"
        }

        return "Position im Stream: einige Zeit vorher"
    }

    @JvmStatic
    fun getDefaultPlayText(): String {
        return "Position im Stream: LIVE"
    }

    @JvmStatic
    fun getPauseText(): String {
        return "Position im Stream: PAUSE"
    }

}
