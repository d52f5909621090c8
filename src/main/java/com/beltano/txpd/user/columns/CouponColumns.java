/*
 * Two public static arrays hold the same nine coupon column keys in the same order.
 */
package com.beltano.txpd.user.columns;

public class CouponColumns {

    public static String[] couponColumns = { "ID", "FK_USER", "FK_COUPON", "SEND_TIME", "IS_USE", "EXPIRY_DATE", "NAME", "SDESC", "PRICE" };
    public static String[] couponListColumns = { "ID", "FK_USER", "FK_COUPON", "SEND_TIME", "IS_USE", "EXPIRY_DATE", "NAME", "SDESC", "PRICE" };
}
