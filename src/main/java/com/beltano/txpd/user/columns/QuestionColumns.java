/*
 * Groups five pairs of public static arrays of column keys for questions, consultations and Q&A
 * records. In every pair the two arrays hold the same names in the same order. The arrays are not
 * final, so any code can reassign or edit them, and a change to one array of a pair does not reach
 * its partner.
 */
package com.beltano.txpd.user.columns;

public class QuestionColumns {

    public static String[] questionColumns = { "ID", "DoctorId", "Doctor", "PhotoUrl", "Department", "PositionName", "ClientQuestionId", "RContent", "ReplayTime", "CostomerId", "QContent", "DepartmentId", "CreateTime", "State", "Hospital" };
    public static String[] questionListColumns = { "ID", "DoctorId", "Doctor", "PhotoUrl", "Department", "PositionName", "ClientQuestionId", "RContent", "ReplayTime", "CostomerId", "QContent", "DepartmentId", "CreateTime", "State", "Hospital" };

    /**
     * The question keys with ConsultId inserted after DoctorId and TITLE appended, 17 names in
     * all.
     */
    public static String[] consultColumns = { "ID", "DoctorId", "ConsultId", "Doctor", "PhotoUrl", "Department", "PositionName", "ClientQuestionId", "RContent", "ReplayTime", "CostomerId", "QContent", "DepartmentId", "CreateTime", "State", "Hospital", "TITLE" };
    public static String[] consultListColumns = { "ID", "DoctorId", "ConsultId", "Doctor", "PhotoUrl", "Department", "PositionName", "ClientQuestionId", "RContent", "ReplayTime", "CostomerId", "QContent", "DepartmentId", "CreateTime", "State", "Hospital", "TITLE" };

    /**
     * Upper-case keys in their own order: ID comes ninth, not first, so these arrays do not line
     * up by index with the ones above.
     */
    public static String[] qaColumns = { "ORDER_DATE", "DISEASE", "CUSTOMER_NAME", "QUS", "STATUS", "TITLE", "QUSINFO", "QUID", "ID", "SEX", "AGE", "FILE_NAME", "OID", "REPLAY_TIME", "CONTENT" };
    public static String[] qaListColumns =    { "ORDER_DATE", "DISEASE", "CUSTOMER_NAME", "QUS", "STATUS", "TITLE", "QUSINFO", "QUID", "ID", "SEX", "AGE", "FILE_NAME", "OID", "REPLAY_TIME", "CONTENT" };

    /**
     * The qa set without CUSTOMER_NAME, with TITLE, QUSINFO and QUID moved to the end, 14 names in
     * all.
     */
    public static String[] qaSimpleColumns = { "ORDER_DATE", "DISEASE", "QUS", "STATUS", "ID", "SEX", "AGE", "FILE_NAME", "OID", "REPLAY_TIME", "CONTENT", "TITLE", "QUSINFO", "QUID" };
    public static String[] qaSimpleListColumns =    { "ORDER_DATE", "DISEASE", "QUS", "STATUS", "ID", "SEX", "AGE", "FILE_NAME", "OID", "REPLAY_TIME", "CONTENT", "TITLE", "QUSINFO", "QUID" };

    /**
     * Only the record and customer identifier keys.
     */
    public static String[] idColumns = { "ID", "CUSTOMER_ID" };
    public static String[] idListColumns =    { "ID", "CUSTOMER_ID" };
}
