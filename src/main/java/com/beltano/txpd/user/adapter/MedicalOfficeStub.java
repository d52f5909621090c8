package com.beltano.txpd.user.adapter;

/**
 * 空存根
 */
class MedicalOfficeStub {

}
