package com.quabedor.utils;

/**
 * How often notifications are checked; DISABLED (ordinal 0) means off. toString() is the text of
 * the notificationsList array.
 */
public enum NotificationsEnum {
    DISABLED("Disabled"),
    ENABLED_15M("Every 15 minutes"),
    ENABLED_30M("Every 30 minutes"),
    ENABLED_1H("Every hour");

    private final String text;

    NotificationsEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
