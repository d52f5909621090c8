/*
 * Holds three pairs of string arrays naming consultation, consultation-record and prescription
 * fields, and in each pair the second array repeats the first in content and order. Every array is
 * public, static and non-final, so any caller can replace it or overwrite an element.
 */
package com.beltano.txpd.user.columns;

public class ConsultRecordFields {
    /**
     * Fifteen upper-case names. The record arrays below keep these fifteen in the same positions
     * but respell several, so TYPE at index 2 becomes DType and DOCTOR_NAME at index 14 becomes
     * DoctorName.
     */
    public static String[] consultColumns = { "ID", "CONSULT_ID", "TYPE", "CRATE_DATE", "CONTENT", "TENTATIVE_DIAGNOSIS",
            "DOCTOR_ID", "CUSTOMER_ID", "O_ID", "ILLNESS", "CLASSTYPE", "ASUGGESTS", "TRACKENDTIME", "TACKTERM",
            "DOCTOR_NAME" };
    public static String[] consultColumnsAlt = { "ID", "CONSULT_ID", "TYPE", "CRATE_DATE", "CONTENT", "TENTATIVE_DIAGNOSIS",
            "DOCTOR_ID", "CUSTOMER_ID", "O_ID", "ILLNESS", "CLASSTYPE", "ASUGGESTS", "TRACKENDTIME", "TACKTERM",
            "DOCTOR_NAME" };
    /**
     * Seventeen names: the fifteen of consultColumns in matching positions, then NEXT_TIME and
     * DRUG_TIME at indexes 15 and 16.
     */
    public static String[] consultRecordColumns = { "Id", "ConsultId", "DType", "CrateDate", "Content",
            "TentativeDiagnosis", "DOCTOR_ID", "CustomerId", "O_ID", "ILLNESS", "CLASSTYPE", "ASUGGESTS",
            "TRACKENDTIME", "TACKTERM", "DoctorName", "NEXT_TIME", "DRUG_TIME" };
    public static String[] consultRecordColumnsAlt = { "Id", "ConsultId", "DType", "CrateDate", "Content",
            "TentativeDiagnosis", "DOCTOR_ID", "CustomerId", "O_ID", "ILLNESS", "CLASSTYPE", "ASUGGESTS",
            "TRACKENDTIME", "TACKTERM", "DoctorName", "NEXT_TIME", "DRUG_TIME" };
    public static String[] prescriptionColumns = { "Id", "DRUG_ID", "DRUG_NAME", "DRUG_DOSAGE", "DRUG_FREQUENCY",
            "EAT_TIME", "PRESCRIPTION_ID" };
    public static String[] prescriptionColumnsAlt = { "Id", "DRUG_ID", "DRUG_NAME", "DRUG_DOSAGE", "DRUG_FREQUENCY",
            "EAT_TIME", "PRESCRIPTION_ID" };
}
