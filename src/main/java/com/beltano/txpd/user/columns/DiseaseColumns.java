/*
 * Two public static arrays hold the same nine disease column keys in the same order. These keys
 * use mixed case, unlike the upper-case keys of the coupon and dictionary arrays.
 */
package com.beltano.txpd.user.columns;

public class DiseaseColumns {

    public static String[] diseaseColumns = { "ID", "Name", "DepartmentId", "DepartmentName", "DiseaseType", "DiseaseConnent", "DiseaseReason", "DiseasePerform", "DiseaseOther" };
    public static String[] diseaseListColumns = { "ID", "Name", "DepartmentId", "DepartmentName", "DiseaseType", "DiseaseConnent", "DiseaseReason", "DiseasePerform", "DiseaseOther" };
}
