/*
 * Holds one Calendar in the default time zone and reads year, month and day from it. Months move
 * between the 1-12 range of this API and Calendar's 0-11 range. The string getters zero-pad for
 * building yyyy-MM-dd text.
 */
package com.android.pc.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time in the local time zone. Months are 1-12.
 */
public class Handler_Time {

    /**
     * Calendar.getInstance uses the default time zone and locale.
     */
    private final Calendar calendar = Calendar.getInstance();

    private Handler_Time(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public static Handler_Time getInstance() {
        return new Handler_Time(System.currentTimeMillis());
    }

    public static Handler_Time getInstance(long millis) {
        return new Handler_Time(millis);
    }

    /** The day at 00:00; month is 1-12. */
    public static Handler_Time getInstance(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so the hour, minute, second and millisecond are 0 and only
        // the date is set.
        c.clear();
        // Month 1 becomes Calendar's 0; out-of-range values roll over, because the default
        // Calendar is lenient.
        c.set(year, month - 1, day);
        return new Handler_Time(c.getTimeInMillis());
    }

    public void set(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar counts months from 0, so adding 1 maps the first month to 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getYearStr() {
        return String.format(Locale.US, "%04d", getYear());
    }

    public String getMonthStr() {
        // Zero-padded to two digits, so month 3 becomes "03".
        return String.format(Locale.US, "%02d", getMonth());
    }

    public String getDayStr() {
        return String.format(Locale.US, "%02d", getDay());
    }

    /** yyyy-MM-dd */
    public String getYYYYMMDD() {
        return getYearStr() + "-" + getMonthStr() + "-" + getDayStr();
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public Calendar getCalendar() {
        // Returns the live calendar, so changes made through it also change this object.
        return calendar;
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }
}
