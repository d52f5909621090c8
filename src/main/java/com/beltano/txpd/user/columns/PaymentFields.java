/*
 * Holds two separate arrays with the same seven payment field names in the same order, ID first
 * and CREATE_DATE last.
 */
package com.beltano.txpd.user.columns;

public class PaymentFields {
    public static String[] paymentColumns = { "ID", "WX_ID", "TOTAL_FEE", "ORDER_TYPE", "ORDER_ID", "ORDER_STATUS",
            "CREATE_DATE" };
    public static String[] paymentColumnsAlt = { "ID", "WX_ID", "TOTAL_FEE", "ORDER_TYPE", "ORDER_ID", "ORDER_STATUS",
            "CREATE_DATE" };
}
