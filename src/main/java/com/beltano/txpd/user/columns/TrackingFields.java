/*
 * Holds two separate arrays with the same tracking field names in the same order, mixing track,
 * prescription and doctor names.
 */
package com.beltano.txpd.user.columns;

public class TrackingFields {
    /**
     * Nineteen entries but eighteen distinct names, because PRESCRIPTIONID sits at index 11 and
     * again at index 18, so the length and a count of unique names differ.
     */
    public static String[] trackingColumns = { "TRACKID", "TRACERTTYPE", "FREQUENCY", "CUSTOMERID", "STARTTIME", "ENDTIME",
            "STATUS", "TRACERTRESULT", "TRACKDOCTOR", "TRACKCREATETIME", "TRACKASUGGEST", "PRESCRIPTIONID",
            "DOCTOR_NAME", "CRATE_DATE", "TRACKLOGID", "ADOINFO", "ADODATE", "NEXT_TIME", "PRESCRIPTIONID" };
    public static String[] trackingColumnsAlt = { "TRACKID", "TRACERTTYPE", "FREQUENCY", "CUSTOMERID", "STARTTIME", "ENDTIME",
            "STATUS", "TRACERTRESULT", "TRACKDOCTOR", "TRACKCREATETIME", "TRACKASUGGEST", "PRESCRIPTIONID",
            "DOCTOR_NAME", "CRATE_DATE", "TRACKLOGID", "ADOINFO", "ADODATE", "NEXT_TIME", "PRESCRIPTIONID" };
}
