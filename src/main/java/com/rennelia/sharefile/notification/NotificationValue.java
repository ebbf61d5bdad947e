package com.rennelia.sharefile.notification;

/**
 * Time spans in milliseconds and notification constants shared by the notification classes.
 */
public class NotificationValue {
    /**
     * Notification period of {@link #NOTIFICATIOM_TWODAY}, 2 days in milliseconds.
     */
    public static final long NOTIFICATIOM_TWODAY = 172800000;

    /**
     * Notification period of new notification time {@link #NOTIFICATIOM_FIFTEENDAY}
     * means 15 days After 15 days , app will notify to the user
     */
    public static final long NOTIFICATIOM_FIFTEENDAY = 1296000000;
    /**
     * Notification period of new notification time {@link #NOTIFICATIOM_ONEDAY}
     * means 1 day After 1 day , app will notify to the user
     */
    public static final long NOTIFICATIOM_ONEDAY = 86400000;
    /**
     * 21,600,000 ms is six hours.
     */
    public  static final long CHECK_UPDATE = 21600000 ;
    public static final long NOTIFICATIOM_SEVENDAY = 604800000;

    /**
     * 2,592,000,000 ms (30 days) exceeds the int maximum of 2,147,483,647, so the literal needs
     * the L suffix.
     */
    public static  final long NOTIFICATIOM_MONTHLYDAY = 2592000000L;

    static final int NOTIFICATION_CACHE = 107;
    static final int NOTIFICATION_JUNK = 108;
    static final int NOTIFICATION_IMAGE_DUP = 112;
    static final int NOTIFICATION_BATCH_UNINS = 114;


    /**
     * Default periods used until the user picks one, e.g. RAM 48 h, battery 20 h, cache 54 h, junk
     * 67 h.
     */
    static final long PERIOD_RAM = 172800000L;
    static final long PERIOD_BATTERY = 72000000L;
    static final long PERIOD_TEMP = 313200000L;
    static final long PERIOD_STORAGE = 594000000L;
    static final long PERIOD_CACHE = 194400000L;
    static final long PERIOD_JUNK = 241200000L;
    /**
     * Computed in int: 10,080 minutes × 60,000 = 604,800,000 ms (7 days), which still fits.
     */
    static final long PERIOD_BATCH_7DAYS = 10080 * 60 * 1000;
    static final long PERIOD_IMAGE_DUP = 680400000L;


    /**
     * Converts a period given in minutes to milliseconds.
     */
    static long notificationTime(int minutes) {
        // Evaluated in int and widened on return, e.g. 15 becomes 900,000. Inputs above 35,791
        // exceed Integer.MAX_VALUE (2,147,483,647).
        return minutes * 60 * 1000;
    }
}
