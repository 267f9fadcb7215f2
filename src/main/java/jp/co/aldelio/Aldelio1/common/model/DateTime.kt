/*
 * Holds a mutable count of epoch seconds. The count can be set directly or from calendar fields,
 * moved by hours or minutes, and compared with other values such as DateTime.now().
 */
package jp.co.aldelio.Aldelio1.common.model

import java.util.Calendar

/**
 * A point in time as the API gives token expiries and dates: whole seconds since the epoch. A new
 * DateTime() is the epoch itself (0).
 */
class DateTime(private var seconds: Int = 0) : Comparable<DateTime> {

    val dateTime: Int
        get() = seconds

    companion object {
        /**
         * Dividing milliseconds by 1000 drops the fraction. The Int holds at most 2^31 - 1
         * seconds, and toInt wraps beyond that.
         */
        fun now(): DateTime = DateTime((System.currentTimeMillis() / 1000).toInt())
    }

    fun setDateTime(seconds: Int) {
        this.seconds = seconds
    }

    /**
     * month is 0-based, as Calendar and CalendarView give it; the fields are read in the device's
     * time zone.
     */
    fun setDateTime(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day, hour, minute, second)
        calendar.set(Calendar.MILLISECOND, 0)
        seconds = (calendar.timeInMillis / 1000).toInt()
    }

    fun addHours(hours: Int) {
        // A negative count moves the time back. For example, 2 adds 7200 seconds and -1 subtracts
        // 3600.
        seconds += hours * 60 * 60
    }

    fun addMinutes(minutes: Int) {
        seconds += minutes * 60
    }

    /**
     * Orders by the second count only, so two values with the same seconds compare as equal.
     */
    override fun compareTo(other: DateTime): Int = seconds.compareTo(other.seconds)
}
