/*
 * Holds several ordered name lists for user profiles, doctors and comments that share one prefix,
 * Id through PriceVideo at indexes 0 to 15, except that doctorColumnsLegacy spells index 9 as
 * Department. After that prefix the lists differ in which price, count and flag names follow, so
 * an index valid in one list may name a different field in another. Arrays ending in Alt repeat
 * their partner's content and order in a separate array. doctorColumnsLegacy and doctorColumns
 * have no such partner, and commentColumns does not follow the shared prefix.
 */
package com.beltano.txpd.user.columns;

public class UserProfileFields {
    /**
     * 41 names. After PriceVideo it inserts PriceOnline and PriceRegister at 16 and 17, so
     * DiagnosisTime lands at 18. It matches doctorDetailColumns through Verify at 32, then ends
     * with FocusNum, IsOnline, OFFLINE_NUM, ONLINE_NUM, ReceptionTime, ListType and the two Pre
     * prices at 33 to 40.
     */
    public static String[] userColumns = { "Id", "UserId", "RegisterTime", "AreaId", "HospitalName", "Brief", "PositionId",
            "Advantage", "DepartmentId", "DepartmentName", "HospitalId", "Score", "Price", "PriceImageText",
            "PricePhone", "PriceVideo", "PriceOnline", "PriceRegister", "DiagnosisTime", "UserName", "RealName",
            "NickName", "Phone", "PhotoUrl", "Email", "Id_Number", "Address", "PositionName", "ConsultCount",
            "QuestionNum", "SubscribeNum", "RoomId", "Verify", "FocusNum", "IsOnline", "OFFLINE_NUM", "ONLINE_NUM",
            "ReceptionTime", "ListType", "PriceRegisterPre", "PriceOnlinePre" };
    public static String[] userColumnsAlt = { "Id", "UserId", "RegisterTime", "AreaId", "HospitalName", "Brief", "PositionId",
            "Advantage", "DepartmentId", "DepartmentName", "HospitalId", "Score", "Price", "PriceImageText",
            "PricePhone", "PriceVideo", "PriceOnline", "PriceRegister", "DiagnosisTime", "UserName", "RealName",
            "NickName", "Phone", "PhotoUrl", "Email", "Id_Number", "Address", "PositionName", "ConsultCount",
            "QuestionNum", "SubscribeNum", "RoomId", "Verify", "FocusNum", "IsOnline", "OFFLINE_NUM", "ONLINE_NUM",
            "ReceptionTime", "ListType", "PriceRegisterPre", "PriceOnlinePre" };
    /**
     * 33 names in the same order as doctorColumns. Only three spellings differ: Department at
     * index 9, Position at 25 and ConsultNum at 26, where doctorColumns has DepartmentName,
     * PositionName and ConsultCount.
     */
    public static String[] doctorColumnsLegacy = { "Id", "UserId", "RegisterTime", "AreaId", "HospitalName", "Brief", "PositionId",
            "Advantage", "DepartmentId", "Department", "HospitalId", "Score", "Price", "PriceImageText", "PricePhone",
            "PriceVideo", "DiagnosisTime", "UserName", "RealName", "NickName", "Phone", "PhotoUrl", "Email",
            "Id_Number", "Address", "Position", "ConsultNum", "QuestionNum", "SubscribeNum", "RoomId", "Verify",
            "FocusNum", "IsOnline" };
    /**
     * 33 names: the userColumns order without PriceOnline and PriceRegister, so each name from
     * DiagnosisTime on sits two indexes lower, DiagnosisTime at 16 here against 18 there. It stops
     * at IsOnline, index 32.
     */
    public static String[] doctorColumns = { "Id", "UserId", "RegisterTime", "AreaId", "HospitalName", "Brief", "PositionId",
            "Advantage", "DepartmentId", "DepartmentName", "HospitalId", "Score", "Price", "PriceImageText", "PricePhone",
            "PriceVideo", "DiagnosisTime", "UserName", "RealName", "NickName", "Phone", "PhotoUrl", "Email",
            "Id_Number", "Address", "PositionName", "ConsultCount", "QuestionNum", "SubscribeNum", "RoomId", "Verify",
            "FocusNum", "IsOnline" };
    /**
     * 47 names that match userColumns through Verify at index 32. It then takes IsFocus, FocusNum,
     * IsHomeDoctor, ReceptionTime, line_number, Status and the two Pre prices at 33 to 40, and six
     * PERMISSION names at 41 to 46. IsOnline is not among them.
     */
    public static String[] doctorDetailColumns = { "Id", "UserId", "RegisterTime", "AreaId", "HospitalName", "Brief",
            "PositionId", "Advantage", "DepartmentId", "DepartmentName", "HospitalId", "Score", "Price",
            "PriceImageText", "PricePhone", "PriceVideo", "PriceOnline", "PriceRegister", "DiagnosisTime", "UserName",
            "RealName", "NickName", "Phone", "PhotoUrl", "Email", "Id_Number", "Address", "PositionName",
            "ConsultCount", "QuestionNum", "SubscribeNum", "RoomId", "Verify", "IsFocus", "FocusNum", "IsHomeDoctor",
            "ReceptionTime", "line_number", "Status", "PriceRegisterPre", "PriceOnlinePre", "PERMISSION_VIDEO",
            "PERMISSION_TEXT", "PERMISSION_ONLINE", "PERMISSION_OFFLINE", "PERMISSION_PRE_ONLINE",
            "PERMISSION_PRE_OFFLINE" };
    public static String[] doctorDetailColumnsAlt = { "Id", "UserId", "RegisterTime", "AreaId", "HospitalName", "Brief",
            "PositionId", "Advantage", "DepartmentId", "DepartmentName", "HospitalId", "Score", "Price",
            "PriceImageText", "PricePhone", "PriceVideo", "PriceOnline", "PriceRegister", "DiagnosisTime", "UserName",
            "RealName", "NickName", "Phone", "PhotoUrl", "Email", "Id_Number", "Address", "PositionName",
            "ConsultCount", "QuestionNum", "SubscribeNum", "RoomId", "Verify", "IsFocus", "FocusNum", "IsHomeDoctor",
            "ReceptionTime", "line_number", "Status", "PriceRegisterPre", "PriceOnlinePre", "PERMISSION_VIDEO",
            "PERMISSION_TEXT", "PERMISSION_ONLINE", "PERMISSION_OFFLINE", "PERMISSION_PRE_ONLINE",
            "PERMISSION_PRE_OFFLINE" };
    /**
     * 13 names in an order unlike the profile lists: Id is at index 6, after the doctor, disease
     * and type names, and ConsultId is last at 12.
     */
    public static String[] commentColumns = { "DoctorId", "DoctorName", "Disease", "RealName", "Type", "Ways", "Id",
            "CustomerId", "Details", "Grade", "CreateDate", "CommentLabel", "ConsultId" };
    public static String[] commentColumnsAlt = { "DoctorId", "DoctorName", "Disease", "RealName", "Type", "Ways", "Id",
            "CustomerId", "Details", "Grade", "CreateDate", "CommentLabel", "ConsultId" };
}
