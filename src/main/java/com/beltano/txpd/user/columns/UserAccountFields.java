/*
 * Holds two separate arrays with the same nineteen account field names. The first eighteen,
 * Address through UserType, run in alphabetical order, and Sex is appended last at index 18 rather
 * than sorted between PhotoUrl and Status.
 */
package com.beltano.txpd.user.columns;

public class UserAccountFields {
    public static String[] accountColumns = { "Address", "Birthday", "CompanyName", "CreateDate", "EMail", "EmailVerify",
            "GopgeUrl", "IdNumber", "ModifyDate", "Name", "NickName", "PassWord", "Phone", "PhotoUrl", "Status", "UserId",
            "UserName", "UserType", "Sex" };
    public static String[] accountColumnsAlt = { "Address", "Birthday", "CompanyName", "CreateDate", "EMail",
            "EmailVerify", "GopgeUrl", "IdNumber", "ModifyDate", "Name", "NickName", "PassWord", "Phone", "PhotoUrl",
            "Status", "UserId", "UserName", "UserType", "Sex" };
}
