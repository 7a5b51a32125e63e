package com.zallevan.school.utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class ValidateUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean checkMobile(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }
}
