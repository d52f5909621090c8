/*
 * Declares an activity that adds no behaviour of its own to BaseActivity.
 */
package com.beltano.txpd.user.activity;

public class HomeDoctorDetailActivity extends BaseActivity {
}
