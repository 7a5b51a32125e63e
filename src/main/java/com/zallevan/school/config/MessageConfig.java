package com.zallevan.school.config;

/**
 * Ids for push notifications.
 */
public class MessageConfig {
    /** Request code of every notification's PendingIntent (one code, shared on purpose). */
    public static int id = 0;

    private static int notificationId = 0;

    /**
     * A new notification id on every call, so a notification never replaces an earlier one.
     */
    public static synchronized int getId() {
        return ++notificationId;
    }
}
