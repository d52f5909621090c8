package com.beltano.txpd.user.activity;

/**
 * 诊断详情
 *
 */
public class DiagnosisDetailActivity extends BaseActivity {

}
