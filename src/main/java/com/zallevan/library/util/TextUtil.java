package com.zallevan.library.util;

import android.widget.TextView;

/**
 * 文本工具
 */
public class TextUtil
{
    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence s)
    {
        if(s == null)
        {
            return true;
        }
        for(int i = 0; i < s.length(); i++)
        {
            if(!Character.isWhitespace(s.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the widget's text is blank, e.g. a required field left empty.
     */
    public static boolean isBlank(TextView v)
    {
        return isBlank(v.getText());
    }
}
