/*
 * Holds three pairs of identical file field arrays. Two are four-name lists that differ only in
 * the case of the first name, file_name or FILE_NAME. The third is a three-name list without
 * belong_id.
 */
package com.beltano.txpd.user.columns;

public class FileFields {
    public static String[] fileColumns = { "file_name", "belong_id", "oid", "raw_name" };
    public static String[] fileColumnsAlt = { "file_name", "belong_id", "oid", "raw_name" };
    public static String[] fileUpperColumns = { "FILE_NAME", "belong_id", "oid", "raw_name" };
    public static String[] fileUpperColumnsAlt = { "FILE_NAME", "belong_id", "oid", "raw_name" };
    public static String[] fileRecordColumns = { "FileName", "Oid", "RawName" };
    public static String[] fileRecordColumnsAlt = { "FileName", "Oid", "RawName" };
}
