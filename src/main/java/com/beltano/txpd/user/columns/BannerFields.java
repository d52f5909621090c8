/*
 * Declares two public static string arrays of nine banner field names, identical in content and
 * order but held as separate, mutable array objects.
 */
package com.beltano.txpd.user.columns;

public class BannerFields {
    public static String[] bannerColumns = { "Id", "Title", "FileName", "CREATE_DATE", "imgindex", "Link", "infotext",
            "NextImg", "Short_Title" };
    public static String[] bannerColumnsAlt = { "Id", "Title", "FileName", "CREATE_DATE", "imgindex", "Link", "infotext",
            "NextImg", "Short_Title" };
}
