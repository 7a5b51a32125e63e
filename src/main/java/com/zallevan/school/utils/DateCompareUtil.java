/*
 * Compares two Handler_Time values by calendar date only, using year, month and day.
 */
package com.zallevan.school.utils;

import com.android.pc.util.Handler_Time;

public class DateCompareUtil {
    // 按年、月、日比较, time1 严格早于 time2 时返回 true
    public static boolean before(Handler_Time time1, Handler_Time time2) {
        // 两个时间都不为空
        if (time1 != null && time2 != null) {

            // 年份较小直接返回 true, 较大返回 false, 相等继续比较
            if (time1.getYear() <= time2.getYear()) {
                if (time1.getYear() < time2.getYear()) {
                    return true;
                }
            } else {
                return false;
            }

            // 月份同理
            if (time1.getMonth() <= time2.getMonth()) {
                if (time1.getMonth() < time2.getMonth()) {
                    return true;
                }
            } else {
                return false;
            }

            // 日期
            return time1.getDay() < time2.getDay();
        } else {
            // A null on either side yields false.
            return false;
        }
    }
}
