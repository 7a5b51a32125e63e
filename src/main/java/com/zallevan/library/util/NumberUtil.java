package com.zallevan.library.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化
 */
public class NumberUtil
{
    /**
     * Number as text without trailing zeros or dot: 12.50 gives "12.5", 3.0 gives "3".
     */
    public static String subZeroAndDot(double value)
    {
        return subZeroAndDot(BigDecimal.valueOf(value).toPlainString());
    }

    /**
     * Strips trailing zeros after the decimal point, then a trailing dot: "8.00" gives "8".
     */
    public static String subZeroAndDot(String s)
    {
        if(s.indexOf('.') >= 0)
        {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    /**
     * The value rounded half-up to the given number of decimals, zeros kept: format(12.5, 2) gives
     * "12.50".
     */
    public static String format(double value, int decimals)
    {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
