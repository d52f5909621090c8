/*
 * Holds the current user's patient details, chosen disease and chosen doctor in static fields for
 * the whole process, so one screen writes them and a later one reads them. Each setter stores its
 * argument unchanged. Unset fields read as null, or 0 for sex.
 */
package com.beltano.txpd.user.session;

/**
 * @explain: 当前用户在界面之间传递的信息（就诊人、所选疾病、所选医生）
 */
public class UserSession {
    // 就诊人
    private static String name;
    private static String age;
    /**
     * Stored as an int with no range check; it is 0 until setSex is called.
     */
    private static int sex;
    private static String disease;
    private static String diseaseDesc;
    private static String title;
    private static String selfDescription;

    // 所选疾病
    private static String diseaseId;
    private static String diseaseName;
    private static String diseaseContent;

    // 所选医生
    private static String doctorId;
    private static String departmentId;
    private static String photoUrl;
    private static String realName;
    private static String positionName;
    private static String hospitalName;
    private static String departmentName;

    // 预约ID（没有界面写入）
    private static String appointmentId;

    public static void setName(String value) {
        // Every setter overwrites a static field, so a second patient's details replace the
        // first's for all screens.
        name = value;
    }

    public static void setAge(String value) {
        age = value;
    }

    public static void setSex(int value) {
        sex = value;
    }

    public static void setDisease(String value) {
        disease = value;
    }

    public static void setDiseaseDesc(String value) {
        diseaseDesc = value;
    }

    public static void setTitle(String value) {
        title = value;
    }

    public static void setSelfDescription(String value) {
        selfDescription = value;
    }

    /**
     * 疾病ID
     */
    public static void setDiseaseId(String value) {
        diseaseId = value;
    }

    public static String getPatientId() {
        return diseaseId;
    }

    /**
     * 疾病名称
     */
    public static void setDiseaseName(String value) {
        diseaseName = value;
    }

    public static String getSymptomName() {
        return diseaseName;
    }

    public static String getUserName() {
        return diseaseName;
    }

    public static void setDiseaseContent(String value) {
        diseaseContent = value;
    }

    /**
     * These doctor fields are separate from DoctorSelection's, so writing one class leaves the
     * other unchanged.
     */
    public static void setDoctorId(String value) {
        doctorId = value;
    }

    /**
     * 科室ID
     */
    public static void setDepartmentId(String value) {
        departmentId = value;
    }

    public static String getUserId() {
        return departmentId;
    }

    public static void setPhotoUrl(String value) {
        photoUrl = value;
    }

    /**
     * Each doctor getter in this group returns what its matching setter stored last, or null
     * before any call.
     */
    public static String getPhotoUrl() {
        return photoUrl;
    }

    public static void setRealName(String value) {
        realName = value;
    }

    public static String getRealName() {
        return realName;
    }

    public static void setPositionName(String value) {
        positionName = value;
    }

    public static String getPositionName() {
        return positionName;
    }

    public static void setHospitalName(String value) {
        hospitalName = value;
    }

    public static String getHospitalName() {
        return hospitalName;
    }

    public static void setDepartmentName(String value) {
        departmentName = value;
    }

    public static String getDepartmentName() {
        return departmentName;
    }

    public static String getId() {
        return appointmentId;
    }
}
