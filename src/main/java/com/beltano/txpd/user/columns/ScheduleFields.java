/*
 * Holds two separate arrays with the same twenty schedule field names in the same order.
 */
package com.beltano.txpd.user.columns;

public class ScheduleFields {
    /**
     * Positions matter to any code that reads by index. For example, WORK_DATE, START_TIME and
     * END_TIME sit at indexes 12 to 14, and PRICE is last at 19.
     */
    public static String[] scheduleColumns = { "ID", "CUSTOMER_ID", "DOCTOR_NAME", "SEX", "AGE", "DOCTOR_ID",
            "UPDATE_TIME", "DISEASE", "CONTENT", "STYPE", "STATUS1", "STATUS2", "WORK_DATE", "START_TIME", "END_TIME",
            "LINE1", "LINE2", "WAY", "WAY2", "PRICE" };
    public static String[] scheduleColumnsAlt = { "ID", "CUSTOMER_ID", "DOCTOR_NAME", "SEX", "AGE", "DOCTOR_ID",
            "UPDATE_TIME", "DISEASE", "CONTENT", "STYPE", "STATUS1", "STATUS2", "WORK_DATE", "START_TIME", "END_TIME",
            "LINE1", "LINE2", "WAY", "WAY2", "PRICE" };
}
