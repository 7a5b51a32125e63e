package com.zallevan.school.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Age from a birthday.
 */
public class AgeUtil {

    /**
     * Full years from the birthday until today, as text; a birthday after today is an error.
     */
    public static String getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        if (birth.after(now)) {
            throw new IllegalArgumentException("birthday after today: " + birthday);
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less until this year's birthday has come.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }
}
