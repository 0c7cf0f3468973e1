/*
 * Holds date helpers: pattern constants, parsing of timestamps in the UTC pattern and reformatting
 * them, current-date text, relative "ago" text, a colour resource chosen by age, and duration
 * text. Each method builds fresh SimpleDateFormat objects with Locale.US and sets their time zone
 * per call, so no formatter is shared between calls. getTimeAgo and getLastSeen follow the same
 * path: parse, scale seconds to millis, reject future or non-positive instants, then bucket the
 * age against the millisecond constants.
 */
package com.telbeno.android.utils

import com.bribeno.android.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DateUtils {

    companion object{
        val dateWithMonthName = "dd MMM yyyy"
        val onlyTime = "hh:mm a"
        val dateFirstFormat = "dd/MM/yyyy"
        val yearFirstFormat = "yyyy-MM-dd"
        /**
         * The trailing Z is a quoted literal, so parsing reads no offset from the string and uses
         * whatever zone the formatter is given.
         */
        val UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

        /**
         * These patterns are var, so any caller can reassign them at runtime.
         */
        var DATE_FORMAT_1 = "dd MMM yyyy"
        var DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss"
        var DATE_FORMAT_3 = "h:mm a"
        var DATE_FORMAT_4 = "EEE, MMM dd, yyyy"
        var DATE_FORMAT_5 = "MMM dd, yyyy"

        private const val SECOND_MILLIS = 1000
        private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
        private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
        /**
         * DAY_MILLIS is 86,400,000 and fits in Int. Since diff is Long, comparisons such as 2 *
         * DAY_MILLIS are widened, not overflowed.
         */
        private const val DAY_MILLIS = 24 * HOUR_MILLIS

        /**
         * This reads date as Los Angeles wall-clock time and prints it in the device default zone.
         * Input not matching the UTC pattern throws ParseException.
         */
        fun getFormatDate(date: String, format: String): String {
            val simpleDateFormatUTC = SimpleDateFormat(UTC, Locale.US)
            simpleDateFormatUTC.timeZone = TimeZone.getTimeZone("America/Los_Angeles")
            return SimpleDateFormat(format, Locale.US).format(simpleDateFormatUTC.parse(date))
        }

        @Throws(ParseException::class)
        fun getTime(date: String): String {
            val simpleDateFormatUTC = SimpleDateFormat(UTC, Locale.US)
            // The zone is looked up by the short ID "PST". The output is 12-hour time with AM/PM
            // in the device default zone.
            simpleDateFormatUTC.timeZone = TimeZone.getTimeZone("PST")
            return SimpleDateFormat(onlyTime, Locale.US).format(simpleDateFormatUTC.parse(date))
        }

        /**
         * With the default argument, the text carries a literal Z but shows the Los Angeles clock.
         */
        fun getCurrentFullDate(format: String = UTC): String {
            val simpleDateFormatUTC = SimpleDateFormat(format, Locale.US)
            simpleDateFormatUTC.timeZone = TimeZone.getTimeZone("America/Los_Angeles")
            return simpleDateFormatUTC.format(currentDate())
        }

        /**
         * No zone is set here, so the device default time zone applies.
         */
        fun getFormatDateFromCalendar(calendar: Calendar, format: String = dateFirstFormat): String {
            return SimpleDateFormat(format, Locale.US).format(calendar.time)
        }

        private fun currentDate(): Date {
            return Calendar.getInstance().time
        }

        fun getTimeAgo(dateString: String, isLocal: Boolean): String {
            var time: Long
            if (dateString.isEmpty()) return ""
            val simpleDateFormatUTC = SimpleDateFormat(UTC, Locale.US)

            if (isLocal) {
                // When isLocal is true the string is read as UTC; otherwise it is read as Los
                // Angeles time.
                simpleDateFormatUTC.timeZone = TimeZone.getTimeZone("UTC")
            } else {
                simpleDateFormatUTC.timeZone = TimeZone.getTimeZone("America/Los_Angeles")
            }

            try {
                time = simpleDateFormatUTC.parse(dateString).time
                // For example, a parsed value of 1,700,000,000 is below 10^12 and becomes
                // 1,700,000,000,000 ms, while current millisecond timestamps already exceed the
                // threshold.
                if (time < 1000000000000L) {
                    // if timestamp given in seconds, convert to millis
                    time *= 1000
                }

                val now = currentDate().time
                // Instants after now, or at or before the epoch, are reported as " just now".
                if (time > now || time <= 0) {
                    return " just now"
                }

                // TODO: localize
                val diff = now - time
                // Each bucket is an upper bound checked in order, and division truncates. A diff
                // of 90,000 ms gives "1 minute ago", 3,000,000 ms gives "50 minutes ago",
                // 100,000,000 ms gives " Yesterday", and 300,000,000 ms gives "3 days ago".
                return if (diff < MINUTE_MILLIS) {
                    " Moments ago"
                } else if (diff < 2 * MINUTE_MILLIS) {
                    "1 minute ago"
                } else if (diff < HOUR_MILLIS) {
                    (diff / MINUTE_MILLIS).toString() + " " + "minutes ago"
                } else if (diff < 2 * HOUR_MILLIS) {
                    "1 hour ago"
                } else if (diff < DAY_MILLIS) {
                    (diff / HOUR_MILLIS).toString() + " " + "hours ago"
                } else if (diff < 2 * DAY_MILLIS) {
                    " Yesterday"
                } else {
                    (diff / DAY_MILLIS).toString() + " " + "days ago"
                }
            } catch (e: Exception) {
                // Parse failures are swallowed here and fall through to the empty-string return.
                e.printStackTrace()
            }

            return ""
        }

        /**
         * This returns a colour resource id. Unlike getTimeAgo, a parse failure propagates as
         * ParseException, while empty input or a future instant yields colorPrimary.
         */
        @Throws(ParseException::class)
        fun getLastSeen(dateString: String, isLocal: Boolean): Int {
            var time: Long
            var diff: Long = 0

            var lastSeenColor = R.color.colorPrimary
            if (dateString.isNotEmpty()) {
                val simpleDateFormatUTC = SimpleDateFormat(UTC, Locale.US)

                if (isLocal) {
                    simpleDateFormatUTC.timeZone = TimeZone.getTimeZone("UTC")
                } else {
                    simpleDateFormatUTC.timeZone = TimeZone.getTimeZone("America/Los_Angeles")
                }

                time = simpleDateFormatUTC.parse(dateString).time
                if (time < 1000000000000L) {
                    // if timestamp given in seconds, convert to millis
                    time *= 1000
                }

                val now = currentDate().time
                if (time > now || time <= 0) {
                    lastSeenColor = R.color.colorPrimary
                } else {
                    diff = now - time

                    // Ages under one hour map to colorPrimary, under one day to colorYellow, under
                    // two days to colorDarkOrange, and anything older to colorRed. For example, a
                    // 30-hour gap gives colorDarkOrange.
                    lastSeenColor = if (diff < MINUTE_MILLIS) {
                        R.color.colorPrimary
                    } else if (diff < 2 * MINUTE_MILLIS) {
                        R.color.colorPrimary
                    } else if (diff < HOUR_MILLIS) {
                        R.color.colorPrimary
                    } else if (diff < 2 * HOUR_MILLIS) {
                        R.color.colorYellow
                    } else if (diff < DAY_MILLIS) {
                        R.color.colorYellow
                    } else if (diff < 2 * DAY_MILLIS) {
                        R.color.colorDarkOrange
                    } else {
                        R.color.colorRed
                    }
                }

            }
            return lastSeenColor
        }

        fun getTimeFromMilliSeconds(millis: Long): String {

            // Under one whole minute shows seconds only. Longer values show hours and leftover
            // minutes: 90000 ms gives "00h : 01m", 5400000 ms gives "01h : 30m".
            return if (TimeUnit.MILLISECONDS.toMinutes(millis) < 1)
                // toSeconds truncates, so 999 ms prints "00s" and 59,999 ms prints "59s".
                String.format(
                    "%02ds",
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)
                    )
                )
            else String.format(
                "%02dh : %02dm",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)
                )
            )

        }
    }

}
