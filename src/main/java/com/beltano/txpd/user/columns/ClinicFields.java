/*
 * Holds two separate, identical four-name arrays for clinic records, with Type first.
 */
package com.beltano.txpd.user.columns;

public class ClinicFields {
    public static String[] clinicColumns = { "Type", "Id", "Name", "HOSPITAL_NAME" };
    public static String[] clinicColumnsAlt = { "Type", "Id", "Name", "HOSPITAL_NAME" };
}
