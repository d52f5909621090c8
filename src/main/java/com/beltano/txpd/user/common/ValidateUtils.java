package com.beltano.txpd.user.common;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @explain: 数据校验
 */
@SuppressWarnings("unused")
public class ValidateUtils {

    /**
     * 验证对象 - 非空
     *
     * @param x 对象
     * @return boolean
     */
    public static boolean isNotNull(Object x) {
        return x != null;
    }

    /**
     * 验证字符串 - 空
     *
     * @param x 字符串
     * @return boolean
     */
    public static boolean isBlank(String x) {
        // Whitespace-only strings count as blank, because trim() removes characters up to U+0020.
        return x == null || "".equals(x.trim());
    }

    /**
     * 验证集合 - 非空
     *
     * @param x 集合
     * @return boolean
     */
    public static boolean isNotEmptyList(List<?> x) {
        return x != null && x.size() > 0;
    }

    /**
     * 验证Map - 非空
     *
     * @param x Map
     * @return boolean
     */
    public static boolean isNotEmptyMap(Map<?,?> x) {
        return x != null && x.size() > 0;
    }

    /**
     * 验证字符串 - 非空
     *
     * @param x 验证字符串
     * @return boolean
     */
    public static boolean isNotBlank(String x) {
        return !isBlank(x);
    }

    // Other names the callers use for the checks above
    public static boolean isEmpty(String x) { return isBlank(x); }
    public static boolean isNotEmpty(String x) { return isNotBlank(x); }
    public static boolean hasText(String x) { return isNotBlank(x); }
    public static boolean hasItems(List<?> x) { return isNotEmptyList(x); }
    public static boolean hasEntries(Map<?,?> x) { return isNotEmptyMap(x); }
    public static int toInt(String x) { return parseInt(x); }

    /**
     * 解析Int型
     *
     * @param x 字符串
     * @return int
     */
    public static int parseInt(String x) {
        int temp = 0;
        if (isNotBlank(x)) {
            // Keeps the text before the first dot, truncating rather than rounding: "12.7" gives
            // 12 and "-3.9" gives -3. ".5" leaves an empty first part and throws
            // NumberFormatException, as does non-numeric or out-of-range text. Blank or null gives
            // 0.
            if (x.indexOf(".") >= 0) {
                String[] tempStrings = x.replace(".", " ").split(" ");
                if (tempStrings.length > 0) {
                    temp = Integer.parseInt(tempStrings[0]);
                }
            } else {
                temp = Integer.parseInt(x);
            }
        }
        return temp;
    }

    /**
     * 解析Double型
     *
     * @param x 字符串
     * @return Double
     */
    public static Double parseDouble(String x) {
        if (isNotBlank(x)) {
            // Blank or null gives 0.0. Non-numeric text throws NumberFormatException.
            return Double.parseDouble(x);
        }
        return 0d;
    }

    /**
     * 验证姓名
     *
     * @param name 姓名
     * @return boolean
     */
    public static Boolean isValidName(String name){
        // Accepts 2 to 6 characters of any kind except line terminators. A null name throws.
        Pattern pattern = Pattern.compile("^.{2,6}$");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * 验证密码强度
     *
     * @return boolean
     */
    public static Boolean isValidPassword(String password){
        // Requires 6 to 12 characters with at least one digit, one ASCII uppercase and one ASCII
        // lowercase letter: "Abc123" passes, "abc123" fails.
        Pattern pattern = Pattern.compile("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,12}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
