/*
 * Plain serializable holder that DatabaseManager writes and reads as a whole; callers read a copy,
 * change its fields and write it back.
 */
package com.quabedor.utils;

import java.io.Serializable;
import java.util.Date;

/**
 * The app's saved state: version, coins, notifications and the chosen landing page.
 */
public class DatabaseInformation implements Serializable {

    /**
     * Fixed, so saved files stay readable while the fields stay compatible; a mismatch makes the
     * read fail, and a fresh object is used instead.
     */
    private static final long serialVersionUID = 1L;

    private String appVersion;
    /**
     * Start of the coin-spending period; the tests expect 50 coins to be spent for each whole day
     * since this date.
     */
    private Date coinsDate;
    private NotificationsEnum notificationsEnum;
    /**
     * The unread count from the last notification check, compared with the count from the next
     * one.
     */
    private int lastNotificationsCounter;
    private int coins;
    /**
     * The default applies to new objects only; a read object carries its saved value.
     */
    private LandingPageEnum landingPageEnum = LandingPageEnum.FACEBOOK;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Date getCoinsDate() {
        return coinsDate;
    }

    public void setCoinsDate(Date coinsDate) {
        this.coinsDate = coinsDate;
    }

    public NotificationsEnum getNotificationsEnum() {
        return notificationsEnum;
    }

    public void setNotificationsEnum(NotificationsEnum notificationsEnum) {
        this.notificationsEnum = notificationsEnum;
    }

    public int getLastNotificationsCounter() {
        return lastNotificationsCounter;
    }

    public void setLastNotificationsCounter(int lastNotificationsCounter) {
        this.lastNotificationsCounter = lastNotificationsCounter;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public LandingPageEnum getLandingPageEnum() {
        return landingPageEnum;
    }

    public void setLandingPageEnum(LandingPageEnum landingPageEnum) {
        this.landingPageEnum = landingPageEnum;
    }
}
