/*
 * Holds two separate one-element string arrays, each holding only "ID".
 */
package com.beltano.txpd.user.columns;

public class BaseIdFields {
    public static String[] idColumns = { "ID" };
    public static String[] idColumnsAlt = { "ID" };
}
