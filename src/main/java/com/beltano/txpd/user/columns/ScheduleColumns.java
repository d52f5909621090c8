/*
 * Holds four pairs of public static arrays of column keys for doctor schedules, patient orders,
 * orders and subscriptions. In each pair the two arrays are the same names in the same order.
 * Spelling and case are not consistent across or within arrays, for example Costomer,
 * assistant_phone and patientID. Strings compared with equals must match these exactly.
 */
package com.beltano.txpd.user.columns;

public class ScheduleColumns {

    /**
     * 23 keys. The last one, address, is lower case here while the order arrays use Address, so an
     * exact string comparison treats them as different names.
     */
    public static String[] scheduleColumns = { "Id", "DoctorId", "RealName", "PhotoUrl", "WorkDate", "Week", "StartTime", "EndTime", "Start", "End", "TotalNum", "DoneNum", "RegisteredFee", "PriceImageText", "PricePhone", "PriceVideo", "HospitalName", "DepartmentName", "PositionName", "NowHour", "IsWork", "Deltat", "address" };
    public static String[] scheduleListColumns = { "Id", "DoctorId", "RealName", "PhotoUrl", "WorkDate", "Week", "StartTime", "EndTime", "Start", "End", "TotalNum", "DoneNum", "RegisteredFee", "PriceImageText", "PricePhone", "PriceVideo", "HospitalName", "DepartmentName", "PositionName", "NowHour", "IsWork", "Deltat", "address" };

    /**
     * 41 keys: the order keys plus PhotoUrl after DoctorPhone, IntervalTime after RoomId, and
     * IsFeedback and patientID at the end. Because PhotoUrl is inserted as the sixth key, every
     * later key sits one index further on than in orderColumns.
     */
    public static String[] patientOrderColumns = { "Id", "DoctorId", "UserId", "DoctorName", "DoctorPhone", "PhotoUrl", "CostomerId", "CustomerName", "Sex", "Age", "SubscribeId", "ConsultId", "State", "Way", "Types", "RegisteredFee", "PricePhone", "PriceVideo", "Price", "HospitalName", "CreateTime", "UserName", "RealName", "Phone", "Disease", "Content", "WorkDate", "Stime", "StartTime", "EndTime", "DepartmentName", "PositionName", "Today", "Mintime", "Maxtime", "RoomId", "IntervalTime", "Address", "assistant_phone", "IsFeedback", "patientID" };
    public static String[] patientOrderListColumns = { "Id", "DoctorId", "UserId", "DoctorName", "DoctorPhone", "PhotoUrl", "CostomerId", "CustomerName", "Sex", "Age", "SubscribeId", "ConsultId", "State", "Way", "Types", "RegisteredFee", "PricePhone", "PriceVideo", "Price", "HospitalName", "CreateTime", "UserName", "RealName", "Phone", "Disease", "Content", "WorkDate", "Stime", "StartTime", "EndTime", "DepartmentName", "PositionName", "Today", "Mintime", "Maxtime", "RoomId", "IntervalTime", "Address", "assistant_phone", "IsFeedback", "patientID" };

    /**
     * 37 keys. Order keys from Id through HospitalName appear in the same order in the patient
     * arrays, apart from the extra PhotoUrl.
     */
    public static String[] orderColumns = { "Id", "DoctorId", "UserId", "DoctorName", "DoctorPhone", "CostomerId", "CustomerName", "Sex", "Age", "SubscribeId", "ConsultId", "State", "Way", "Types", "RegisteredFee", "PricePhone", "PriceVideo", "Price", "HospitalName", "CreateTime", "UserName", "RealName", "Phone", "Disease", "Content", "WorkDate", "Stime", "StartTime", "EndTime", "DepartmentName", "PositionName", "Today", "Mintime", "Maxtime", "RoomId", "Address", "assistant_phone" };
    public static String[] orderListColumns = { "Id", "DoctorId", "UserId", "DoctorName", "DoctorPhone", "CostomerId", "CustomerName", "Sex", "Age", "SubscribeId", "ConsultId", "State", "Way", "Types", "RegisteredFee", "PricePhone", "PriceVideo", "Price", "HospitalName", "CreateTime", "UserName", "RealName", "Phone", "Disease", "Content", "WorkDate", "Stime", "StartTime", "EndTime", "DepartmentName", "PositionName", "Today", "Mintime", "Maxtime", "RoomId", "Address", "assistant_phone" };

    /**
     * 18 upper-case keys in a separate naming style. START_DATE/END_DATE and
     * DOC_START_DATE/DOC_END_DATE are distinct pairs.
     */
    public static String[] subscribeColumns = { "ID", "CUSTOMER_ID", "DOCTOR_ID", "CUSTOMER_NAME", "DOCTOR_NAME", "CREATE_DATE", "START_DATE", "END_DATE", "DOC_START_DATE", "DOC_END_DATE", "PRICE_ONLINE_PRE", "PRICE_OFFLINE_PRE", "DISEASE", "DESCRIBE", "STATE", "FK_DOCTOR_SUBSCRIBE", "STATE_NAME", "ADDRESS" };
    public static String[] subscribeListColumns = { "ID", "CUSTOMER_ID", "DOCTOR_ID", "CUSTOMER_NAME", "DOCTOR_NAME", "CREATE_DATE", "START_DATE", "END_DATE", "DOC_START_DATE", "DOC_END_DATE", "PRICE_ONLINE_PRE", "PRICE_OFFLINE_PRE", "DISEASE", "DESCRIBE", "STATE", "FK_DOCTOR_SUBSCRIBE", "STATE_NAME", "ADDRESS" };

}
