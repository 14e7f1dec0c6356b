/*
 * Parses timestamps in one fixed pattern and turns them into German display strings for dates,
 * durations and "vor ..." relative ages. The three SimpleDateFormat instances are shared by all
 * callers, so the methods that use them are synchronized on the class, and the string overload of
 * getFormattedDate goes through those methods. Null or unparseable input gives null from the date
 * methods rather than an exception.
 */
package de.hr.appcommonslibrary.sophora.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HSDateFormatter {

    /**
     * Expects a four-digit year, month, day, a literal T, hours and minutes, then a numeric zone
     * offset such as +0200; there are no seconds in the pattern.
     */
    private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

    private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yy");

    private static SimpleDateFormat displayFormatWithTime = new SimpleDateFormat("dd.MM.yy, HH:mm' Uhr'");

    /**
     * Null and rejected text both end as null; a parse failure is only logged.
     */
    public static synchronized Date parseDateString(String isoDateString) {

        if(isoDateString == null)
            return null;

        try {
            return isoFormat.parse(isoDateString);
        } catch (ParseException e) {
            Log.e("StoryTeaser", "parse publicationDate", e);
        }
        return null;
    }

    public static String getFormattedDate(String isoDateString, boolean includeTime) {
        return getFormattedDate(parseDateString(isoDateString), includeTime);
    }

    public static synchronized String getFormattedDate(Date date, boolean includeTime) {
        if (date != null)
            return includeTime ? displayFormatWithTime.format(date) : displayFormat.format(date);
        return null;
    }

    /**
     * A leading "00:" is dropped and " Min." appended, so "00:05:30" becomes "05:30 Min."; any
     * other value keeps every part and gets "Std." appended directly, so "01:10:00" becomes
     * "01:10:00Std.".
     */
    public static String getFormattedTime(String rawTime) {
        if(rawTime == null || rawTime.isEmpty()) {
            return "";
        }

        if(rawTime.startsWith("00:")) {
            return rawTime.substring(3, rawTime.length()) + " Min.";
        } else {
            return rawTime + "Std.";
        }
    }

    public static String convertToRelativeTimeDescription(long milliseconds, boolean abbreviationTimeUnit) {
        // Each unit is the whole elapsed time truncated, not a remainder: 5,400,000 ms gives 90
        // minutes, 1 hour and 0 days.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);

        // Ages under a minute, including zero and negative values, are shown as one minute.
        if (minutes < 1) {
            minutes = 1;
        }

        // The smallest fitting unit wins: the 90-minute example skips this branch and gives "vor 1
        // Std" or "vor 1 Stunde".
        if (minutes < 60) {
            return "vor " + minutes + getTimeUnitString(Calendar.MINUTE, minutes != 1, abbreviationTimeUnit);
        } else if(hours < 24) {
            return "vor " + hours + getTimeUnitString(Calendar.HOUR, hours != 1, abbreviationTimeUnit);
        } else {
            return "vor " + days + getTimeUnitString(Calendar.DAY_OF_MONTH, days != 1, abbreviationTimeUnit);
        }
    }

    /**
     * Abbreviation takes precedence over plural for seconds, minutes and hours; the day fields
     * ignore it, and unlisted fields give an empty suffix.
     */
    private static String getTimeUnitString(int calendarTimeUnit, boolean plural, boolean isAbbreviation) {
        switch (calendarTimeUnit) {
            case Calendar.SECOND:
                if(isAbbreviation) {
                    return " Sek";
                } else if(plural) {
                    return " Sekunden";
                } else {
                    return " Sekunde";
                }
            case Calendar.MINUTE:
                if(isAbbreviation) {
                    return " Min";
                } else if(plural) {
                    return " Minuten";
                } else {
                    return " Minute";
                }
            case Calendar.HOUR:
                if(isAbbreviation) {
                    return " Std";
                } else if(plural) {
                    return " Stunden";
                } else {
                    return " Stunde";
                }
            case Calendar.DAY_OF_WEEK_IN_MONTH:
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_WEEK:
            case Calendar.DAY_OF_YEAR:
                return plural ? " Tagen" : " Tag";
            default:
                return "";
        }
    }

}
