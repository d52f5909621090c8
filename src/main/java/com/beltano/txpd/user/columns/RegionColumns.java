/*
 * Two public static arrays hold the same five region column keys, Id through ParentId.
 */
package com.beltano.txpd.user.columns;

public class RegionColumns {

    public static String[] regionColumns = { "Id", "Name", "VType", "Lev", "ParentId" };
    public static String[] regionListColumns =    { "Id", "Name", "VType", "Lev", "ParentId" };
}
