/*
 * Fixed point amounts awarded for user actions, and the integer codes that identify the kinds of
 * logged stats.
 */
package com.galtara.afrocomix.util;

public class Constants {

    // general usage
    public static final int PURCHASE_POINTS = 100;
    public static final int FINISHED_ISSUE_POINTS = 100;
    public static final int BROWSE_POINTS = 1;
    public static final int SHARE_POINTS = 5;

    public static final int SHARE_TO_UNLOCK_POINTS = 80;

    // stats usage
    public static final int LOG_STAT_INTEREST = 1;
    public static final int LOG_STAT_VIEW = 2;
    public static final int LOG_STAT_SHARE = 3;

}
