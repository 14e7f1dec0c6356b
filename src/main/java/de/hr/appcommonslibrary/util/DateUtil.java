package de.hr.appcommonslibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Creates a date time object with a year of today and the time given
     * as parameters.
     * @param hours Hours of the date. Use 24h timestamp.
     * @param minutes Minutes of the date
     * @return Today with given time.
     */
    public static Date createTodayDateByTimeString(int hours, int minutes) {
        // Date and seconds come from the current time in the default time zone. Only hour, minute
        // and millisecond are replaced.
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY, hours);
        calendarToday.set(Calendar.MINUTE, minutes);
        calendarToday.set(Calendar.MILLISECOND, 0);
        return calendarToday.getTime();
    }

    /**
     * Creates a date containing the date of today's date and the time of the given time date.
     * Use it to align a time string to today's date.
     * @param dateWithTime The time date used to copy the time of day
     * @return Today's date with the time of day of the time date given.
     */
    public static Date createTodayDateByTimeDate(Date dateWithTime) {
        // Extract time of day
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(dateWithTime);

        Calendar calendarToday = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so 14:30 in dateWithTime gives today at 14:30.
        calendarToday.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        calendarToday.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        calendarToday.set(Calendar.MILLISECOND, 0);
        return calendarToday.getTime();
    }

    /**
     * Use this if only the time of day is important and you do not want to bother
     * about changing data. You can set up an alarm or compare it this way.
     * @param date The date with the time of day.
     * @return A time date without changing data to avoid day overflow (31 Feb or so) problems.
     */
    public static Date createTimeDate(Date date) {
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(date);

        // Move to a fixed date, keeping the time of day
        calendarTime.set(Calendar.YEAR, 1970);
        // Calendar months are zero-based, so 1 is February and the fixed date is 1 February 1970.
        calendarTime.set(Calendar.MONTH, 1);
        calendarTime.set(Calendar.DATE, 1);

        calendarTime.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        calendarTime.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        calendarTime.set(Calendar.MILLISECOND, 0);
        return calendarTime.getTime();
    }

    /**
     * Formats a string the give pattern to a date string given the output
     * pattern.
     * @param dateString Input string, must be a date string formatted like patternIn
     * @param patternIn Input date string pattern
     * @param patternOut Output date string pattern
     * @return The output date string with the pattern pattertOut
     */
    public static String formatString(String dateString, String patternIn, String patternOut) {
        // Both formats use the default locale and time zone. Only ParseException is caught and
        // yields an empty string; an invalid pattern throws IllegalArgumentException from the
        // constructor.
        try {
            SimpleDateFormat patternInFormat = new SimpleDateFormat(patternIn);
            SimpleDateFormat patternOutFormat = new SimpleDateFormat(patternOut);

            Date parsed = patternInFormat.parse(dateString);
            String formattedDateString = patternOutFormat.format(parsed);
            return formattedDateString;

        } catch (ParseException e) {
            // If there is an adjusting inside the date format, for example a defect entry
            // in the meta data, an exception is thrown.
        }
        return "";
    }

    /**
     * Formats a Date object to a string with the given pattern.
     * @param date Date to parse to a string
     * @param pattern The string format pattern
     * @return The date as string with the pattern pattern
     */
    public static String formatDate(Date date, String pattern) {
            // A fresh SimpleDateFormat per call means no instance is shared between threads,
            // because that class is not thread-safe.
            SimpleDateFormat patternOutFormat = new SimpleDateFormat(pattern);
            String formattedDateString = patternOutFormat.format(date);
            return formattedDateString;
    }

    /**
     * Returns a boolean indicating if the given date is today.
     * @param date Date to check of it is today
     * @return true if it is really today (day, month and year)
     */
    public static boolean isToday(Date date) {
        // A null date never counts as today.
        if (date == null)
            return false;

        Calendar today = Calendar.getInstance();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Year, month and day are compared in the default time zone, so the same instant can count
        // as today on one device and not on another.
        if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            if (today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                if (today.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
                    return true;
                }
            }
        }
        return false;
    }
}
