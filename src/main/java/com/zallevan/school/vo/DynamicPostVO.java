/*
 * Fields sent when publishing a dynamic post. dynamicDevice is filled from Build.MODEL at
 * construction, and the boxed coordinates may stay null.
 */
package com.zallevan.school.vo;

import android.os.Build;

public class DynamicPostVO {
        public String dynamicText;
        public String dynamicPublic;

        public int picWidth;
        public int picHeight;

        //发布该条动态设备型号
        public String dynamicDevice = Build.MODEL;
        public Double dynamicLocLat;
        public Double dynamicLocLon;
        //位置是否公开
        public boolean dynamicLocShare;
}
