/*
 * Holds two separate, identical arrays with the names Id and HospitalName.
 */
package com.beltano.txpd.user.columns;

public class HospitalFields {
    public static String[] hospitalColumns = { "Id", "HospitalName" };
    public static String[] hospitalColumnsAlt = { "Id", "HospitalName" };
}
