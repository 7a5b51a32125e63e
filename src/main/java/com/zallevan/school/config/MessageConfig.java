package com.zallevan.school.config;

/**
 * Ids for push notifications.
 */
public class MessageConfig {
    /** Request code of the logout notification's PendingIntent. */
    public static int logoutRequestCode = 0;

    private static int notificationId = 0;

    /**
     * A new notification id on every call, so a notification never replaces an earlier one.
     */
    public static synchronized int getId() {
        return ++notificationId;
    }
}
