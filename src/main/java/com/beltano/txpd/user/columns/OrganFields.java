/*
 * Holds two separate, identical three-name arrays: ID, Name and OrganId.
 */
package com.beltano.txpd.user.columns;

public class OrganFields {
    public static String[] organColumns = { "ID", "Name", "OrganId" };
    public static String[] organColumnsAlt = { "ID", "Name", "OrganId" };
}
