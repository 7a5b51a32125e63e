/*
 * Holds the custom permission name as a compile-time string constant.
 */
package com.zallevan.school;

public final class Manifest {
    public static final class permission {
        public static final String school = "getui.permission.GetuiService.com.zallevan.school";
    }
}
