/*
 * Formats millisecond timestamps as Chinese date strings and parses date strings back into
 * milliseconds. It can also read the current time from an HTTP server's Date header.
 * logCurrentTime logs the local time in several formats, then starts NetworkTimeTask. That task
 * fetches the server time on a background thread and logs the same formats on the main thread.
 * Most helpers log their result through AppLog.debug as well as returning it. Formatting and
 * parsing use the device's default time zone, while withWeekday fixes GMT+8.
 */
package com.beltano.txpd.user.common;

import android.net.ParseException;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * 输出当前日期和时间
     */
    public static long logCurrentTime() {
        long timestamp = System.currentTimeMillis();
        AppLog.debug("本地时间戳: " + timestamp);
        //星期
        String weekday = withWeekday("星期");
        //月-日
        String mMonthDay = formatMonthDay(timestamp);
        //天数
        int daysInMonth = getDaysInMonth();
        //年月日时分秒
        String mDateTime = formatDateTime(timestamp);
        //使用网络时间
        fetchNetworkTime();
        // The local timestamp is returned at once; the network result arrives later and is only
        // logged.
        return timestamp;
    }

    // Other names the callers use: the current local time in ms, and parseDate
    public static long now() { return System.currentTimeMillis(); }
    /**
     * Unboxes the Long from parseDate, so a failed parse gives 0.
     */
    public static long toMillis(String dateString, String parsePatterns) { return parseDate(dateString, parsePatterns); }

    /**
     * 格式化时间戳
     *
     * @param timestamp 时间戳
     */
    public static String formatDateTime(long timestamp) {
        // Uses the default locale and time zone. A new formatter is made on each call, so no
        // formatter is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        Date currentDate = new Date(timestamp);
        String mDateTime = formatter.format(currentDate);
        AppLog.debug("年月日时分秒-时间戳: " + mDateTime);
        return mDateTime;
    }

    /**
     * 格式化日期为 MM-dd
     *
     * @param timestamp 时间戳
     */
    public static String formatMonthDay(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        String mMonthDay = format.format(new Date(timestamp));
        AppLog.debug("MM-dd: " + mMonthDay);
        return mMonthDay;
    }

    /**
     * 年月日时分
     *
     * @param timestamp 时间戳
     */
    public static String formatDateTimeNoSeconds(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
        Date currentDate = new Date(timestamp);
        return formatter.format(currentDate);
    }

    /**
     * 使用网络时间
     */
    public static void fetchNetworkTime() {
        // AsyncTask must be created and executed on the main thread, so call this from there; each
        // call starts a new request.
        NetworkTimeTask networkTimeTask = new NetworkTimeTask();
        networkTimeTask.execute();
    }

    /**
     * 网络时间
     */
    private static class NetworkTimeTask extends AsyncTask<Long, Void, Long> {
        protected Long fetchTime(Long... pararms) {
            long timestamp = 0L;
            HttpURLConnection conn = null;
            try {
                URL url = new URL("http://www.bjtime.cn");
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getDate reads the Date response header and gives 0 when it is absent; a
                // connection error also leaves 0.
                timestamp = conn.getDate();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return timestamp;
        }

        /**
         * Runs on the main thread with the fetched value. A failed fetch arrives as 0 and is
         * formatted as the epoch.
         */
        protected void onTimeReceived(Long time) {
            AppLog.debug("网络时间戳: " + time);
            //星期
            String weekday = withWeekday("星期");
            //月-日
            String mMonthDay = formatMonthDay(time);
            //年月日时分
            String mDateTime = formatDateTimeNoSeconds(time);
            //天数
            int daysInMonth = getDaysInMonth();
            //年月日时分秒
            String mDateTimes = formatDateTime(time);
        }

        @Override
        protected Long doInBackground(Long... params) {
            return fetchTime(params);
        }

        @Override
        protected void onPostExecute(Long time) {
            onTimeReceived(time);
        }
    }

    /**
     * 解析日期
     *
     * @param dateString 时间日期 2018年11月22日
     * @param parsePatterns 时间日期格式 yyyy年-MM月-dd日-HH时-mm分-ss秒
     * @return Long 时间戳
     */
    public static Long parseDate(String dateString, String parsePatterns) {
        long timestamp = 0L;
        String temp = null;
        // Locale.CHINA fixes the locale, but the zone is the device default, so a date-only
        // pattern yields local midnight of that day.
        SimpleDateFormat mSdf = new SimpleDateFormat(parsePatterns, Locale.CHINA);//获取simpleDataFormat对象
        try {
            // A string that does not match the pattern leaves the timestamp at 0 and the logged
            // text as null.
            timestamp = mSdf.parse(dateString).getTime();//解析日期字符串
            temp = String.valueOf(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        AppLog.debug("年-月-日-时-分-秒: " + temp);
        return timestamp;
    }

    /**
     * 获取当前月的天数
     */
    public static int getDaysInMonth() {
        Calendar now = Calendar.getInstance(Locale.CHINA);
        // The length of the current month, for example 28, 29, 30 or 31.
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        AppLog.debug("天数: " + days);
        return days;
    }

    /**
     * 输出星期
     *
     * @param week 星期
     * @return 星期几
     */
    public static String withWeekday(String week) {
        Calendar calendar = Calendar.getInstance();
        //香港时间GMT+8:00
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The value 2 maps to 一, so
        // withWeekday("星期") on a Monday returns "星期一".
        String rightNow = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));//返回值是1(星期日)-7(星期六)的任一个
        if ("1".equals(rightNow)) {
            rightNow = "日";
        } else if ("2".equals(rightNow)) {
            rightNow = "一";
        } else if ("3".equals(rightNow)) {
            rightNow = "二";
        } else if ("4".equals(rightNow)) {
            rightNow = "三";
        } else if ("5".equals(rightNow)) {
            rightNow = "四";
        } else if ("6".equals(rightNow)) {
            rightNow = "五";
        } else if ("7".equals(rightNow)) {
            rightNow = "六";
        }
        AppLog.debug(week + rightNow);
        return week + rightNow;
    }

}
