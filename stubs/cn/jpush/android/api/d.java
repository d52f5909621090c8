package cn.jpush.android.api;

/**
 * Stand-in for the JPush Android client's obfuscated constants class d, which JpushReceiver reads:
 * the public JPushInterface action and extra names (ACTION_* / EXTRA_*) under the names the
 * receiver uses.
 */
public class d {

    /** ACTION_CONNECTION_CHANGE */
    public static final String a = "cn.jpush.android.intent.CONNECTION";
    /** ACTION_REGISTRATION_ID */
    public static final String b = "cn.jpush.android.intent.REGISTRATION";
    /** ACTION_MESSAGE_RECEIVED */
    public static final String e_3 = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** ACTION_NOTIFICATION_RECEIVED */
    public static final String f = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** ACTION_NOTIFICATION_OPENED */
    public static final String g = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** ACTION_RICHPUSH_CALLBACK */
    public static final String E = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    /** EXTRA_CONNECTION_CHANGE */
    public static final String k_2 = "cn.jpush.android.CONNECTION_CHANGE";
    /** EXTRA_REGISTRATION_ID */
    public static final String l = "cn.jpush.android.REGISTRATION_ID";
    /** EXTRA_MESSAGE */
    public static final String t = "cn.jpush.android.MESSAGE";
    /** EXTRA_EXTRA */
    public static final String w = "cn.jpush.android.EXTRA";
    /** EXTRA_NOTIFICATION_ID */
    public static final String x = "cn.jpush.android.NOTIFICATION_ID";
}
