/*
 * Holds three pairs of order-related name arrays with 12, 8 and 4 names, each pair identical in
 * content and order.
 */
package com.beltano.txpd.user.columns;

public class OrderFields {
    public static String[] orderColumns = { "ID", "DOCTOR_ID", "CUSTOMER_ID", "ORDER_DATE", "CUSTOMER_NAME", "DISEASE",
            "DESCRIPTION", "ORDER_TYPE", "IS_FEEDBACK", "VIDEO_ORDER_ID", "PATIENTS_ID", "DOCTOR_NAME" };
    public static String[] orderColumnsAlt = { "ID", "DOCTOR_ID", "CUSTOMER_ID", "ORDER_DATE", "CUSTOMER_NAME", "DISEASE",
            "DESCRIPTION", "ORDER_TYPE", "IS_FEEDBACK", "VIDEO_ORDER_ID", "PATIENTS_ID", "DOCTOR_NAME" };
    /**
     * Shares ID, DOCTOR_ID and CUSTOMER_ID with orderColumns at indexes 0 to 2. DOCTOR_NAME moves
     * from last place, index 11 there, to index 3 here.
     */
    public static String[] orderStatusColumns = { "ID", "DOCTOR_ID", "CUSTOMER_ID", "DOCTOR_NAME", "UPDATE_TIME",
            "STATUS1", "STATUS2", "PRICE" };
    public static String[] orderStatusColumnsAlt = { "ID", "DOCTOR_ID", "CUSTOMER_ID", "DOCTOR_NAME", "UPDATE_TIME",
            "STATUS1", "STATUS2", "PRICE" };
    /**
     * Four names for dictionary entries, with no name shared with the order lists except ID.
     */
    public static String[] dictColumns = { "ID", "CREATE_TIME", "DIC_TYPE_NAME", "STATE_NAME" };
    public static String[] dictColumnsAlt = { "ID", "CREATE_TIME", "DIC_TYPE_NAME", "STATE_NAME" };
}
