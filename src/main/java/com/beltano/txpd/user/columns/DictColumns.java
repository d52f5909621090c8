/*
 * Two public static arrays hold the same seven upper-case dictionary column keys in the same
 * order.
 */
package com.beltano.txpd.user.columns;

public class DictColumns {

    public static String[] dictColumns = { "DICID", "DICVALUE", "DICMEAN", "DICTYPE", "TABNAME", "TABCOLUMN", "DICREAMRK" };
    public static String[] dictListColumns = { "DICID", "DICVALUE", "DICMEAN", "DICTYPE", "TABNAME", "TABCOLUMN", "DICREAMRK" };
}
