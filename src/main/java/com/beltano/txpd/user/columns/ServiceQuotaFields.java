/*
 * Holds two separate arrays with the same six quota field names, REMAIN_TEXT_COUNT and
 * REMAIN_VIDEO_COUNT first and HOMEDOCTORS last.
 */
package com.beltano.txpd.user.columns;

public class ServiceQuotaFields {
    public static String[] quotaColumns = { "REMAIN_TEXT_COUNT", "REMAIN_VIDEO_COUNT", "STARTTIME", "ENDTIME",
            "CREATETIME", "HOMEDOCTORS" };
    public static String[] quotaColumnsAlt = { "REMAIN_TEXT_COUNT", "REMAIN_VIDEO_COUNT", "STARTTIME", "ENDTIME",
            "CREATETIME", "HOMEDOCTORS" };
}
