/*
 * Holds the currently selected doctor in static fields shared by the whole process, so every
 * screen sees the last values written. Each piece of data has one field and one primary setter,
 * and the other setters and getters only forward to it; setDoctorId, select or setUserId all
 * change what getId returns. Nothing here resets the fields, and an unset field reads as null.
 */
package com.beltano.txpd.user.session;

/**
 * @explain: 当前选中的医生，在界面之间传递
 * 每项信息只存一个字段，不同界面用不同的方法名存取同一个字段。
 */
public class DoctorSelection {
    // 医生ID
    private static String doctorId;
    // 姓名
    private static String name;
    // 职称
    private static String job;
    // 头像
    private static String photoUrl;
    // 医院
    private static String hospital;
    // 科室ID
    private static String departmentId;
    // 科室名称
    private static String departmentName;
    // 诊室ID
    private static String roomId;

    /**
     * 医生ID
     */
    public static void setId(String id) {
        // Every id alias forwards here; for example, select("D01") followed by getDoctorId()
        // returns "D01".
        doctorId = id;
    }

    public static void setDoctorId(String id) {
        setId(id);
    }

    public static void setSelectedDoctorId(String id) {
        setId(id);
    }

    public static void select(String id) {
        setId(id);
    }

    public static void setUserId(String id) {
        setId(id);
    }

    public static String getId() {
        return doctorId;
    }

    public static String getDoctorId() {
        return getId();
    }

    /**
     * 医生的云信账号：小写的医生ID
     */
    public static String getDoctorAccountId() {
        // Lower-cases the stored id using the default locale; for example, "D01A" gives "d01a".
        // doctorId must be set first, since calling toLowerCase on null throws a
        // NullPointerException.
        return doctorId.toLowerCase();
    }

    /**
     * 姓名
     */
    public static void setName(String value) {
        // setRealName, setDoctorName and setUserName all write this same field, so the last call
        // of any of them wins.
        name = value;
    }

    public static void setRealName(String value) {
        setName(value);
    }

    public static void setDoctorName(String value) {
        setName(value);
    }

    public static void setUserName(String value) {
        setName(value);
    }

    public static String getName() {
        return name;
    }

    public static String getDoctorName() {
        return getName();
    }

    /**
     * 职称
     */
    public static void setJob(String value) {
        // setPositionName writes the same field, and both getJob and getDoctorJob read it.
        job = value;
    }

    public static void setPositionName(String value) {
        setJob(value);
    }

    public static String getJob() {
        return job;
    }

    public static String getDoctorJob() {
        return getJob();
    }

    /**
     * 头像
     */
    public static void setPhoto(String value) {
        // setPhotoUrl forwards here, and getDoctorPhotoUrl is the only reader.
        photoUrl = value;
    }

    public static void setPhotoUrl(String value) {
        setPhoto(value);
    }

    public static String getDoctorPhotoUrl() {
        return photoUrl;
    }

    /**
     * 医院
     */
    public static void setHospital(String value) {
        hospital = value;
    }

    public static void setHospitalName(String value) {
        setHospital(value);
    }

    public static String getHospital() {
        return hospital;
    }

    /**
     * Returns the hospital value stored by setHospital or setHospitalName.
     */
    public static String getDoctorAddress() {
        return getHospital();
    }

    /**
     * 科室ID
     */
    public static void setDepartmentId(String value) {
        departmentId = value;
    }

    public static void setSectionId(String value) {
        setDepartmentId(value);
    }

    public static String getDepartmentId() {
        return departmentId;
    }

    /**
     * 科室名称
     */
    public static void setDepartment(String value) {
        // setDepartmentName and setSectionName forward here, and getDepartment, getDepartmentName
        // and getDoctorClass all return this same name.
        departmentName = value;
    }

    public static void setDepartmentName(String value) {
        setDepartment(value);
    }

    public static void setSectionName(String value) {
        setDepartment(value);
    }

    public static String getDepartment() {
        return departmentName;
    }

    public static String getDepartmentName() {
        return getDepartment();
    }

    public static String getDoctorClass() {
        return getDepartment();
    }

    /**
     * 诊室ID
     */
    public static void setRoomId(String value) {
        roomId = value;
    }
}
