/*
 * Holds two separate arrays with the same 23 drug field names in the same order, ID first and
 * PRICE last.
 */
package com.beltano.txpd.user.columns;

public class DrugFields {
    /**
     * Name is the only mixed-case entry and all the others are upper case, so a case-sensitive
     * match must keep this exact spelling.
     */
    public static String[] drugColumns = { "ID", "Name", "ELEMENT", "FUNCTIONS", "USAGE", "BADREACTIONS", "TABOO",
            "ATTENTION", "SP_POPULATIONS", "DRUG_INTERACTION", "PHARMACOLOGICAL_ACTION", "STORAGE", "TERM_VALIDITY",
            "APPROVAL_NUMBER", "SPR_DATE", "MANUFACTURING", "ACODE", "PINYIN", "PINYINS", "COMMONNAME", "COMPINYIN",
            "COMPINYINS", "PRICE" };
    public static String[] drugColumnsAlt = { "ID", "Name", "ELEMENT", "FUNCTIONS", "USAGE", "BADREACTIONS", "TABOO",
            "ATTENTION", "SP_POPULATIONS", "DRUG_INTERACTION", "PHARMACOLOGICAL_ACTION", "STORAGE", "TERM_VALIDITY",
            "APPROVAL_NUMBER", "SPR_DATE", "MANUFACTURING", "ACODE", "PINYIN", "PINYINS", "COMMONNAME", "COMPINYIN",
            "COMPINYINS", "PRICE" };
}
