/*
 * Holds two separate arrays with the same eleven patient field names in the same order, starting
 * with ID and CUSTOMER_ID.
 */
package com.beltano.txpd.user.columns;

public class PatientFields {
    public static String[] patientColumns = { "ID", "CUSTOMER_ID", "CREATE_DATE", "UPDATETIME", "SELF_DESCRIPTION",
            "CUSTOMER_NAME", "SEX", "AGE", "BRITH_DATE", "TITLE", "PATIENTS_TYPE" };
    public static String[] patientColumnsAlt = { "ID", "CUSTOMER_ID", "CREATE_DATE", "UPDATETIME", "SELF_DESCRIPTION",
            "CUSTOMER_NAME", "SEX", "AGE", "BRITH_DATE", "TITLE", "PATIENTS_TYPE" };
}
