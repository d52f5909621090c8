/*
 * Converts Chinese text to lowercase pinyin without tones using pinyin4j, writing ü as v and
 * working character by character.
 */
package com.beltano.txpd.user.common;

/**
 * @explain: 拼音转换 - Tools
 */
public class PinyinUtils {

    /**
     * 汉字转换为汉语拼音
     *
     * @param chinese 中文
     * @return 汉语拼音
     */
    @SuppressWarnings("unused")
    public static String toPinyin(String chinese){
        //汉语拼音格式输出类
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        // The input is trimmed at both ends first; a null input throws.
        char[] inputChar = chinese.trim().toCharArray();
        String output = "";
        try {
            for (char anInputChar : inputChar) {
                // Only characters from U+4E00 to U+9FA5 are converted, and anything else is copied
                // as is, so "中A" becomes "zhongA".
                if (Character.toString(anInputChar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(anInputChar, format);
                    // A character with several readings takes the first one pinyin4j lists, and
                    // readings are joined with no separator.
                    output += temp[0];
                } else{
                    output += Character.toString(anInputChar);
                }
            }
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination temp) {
            temp.printStackTrace();
        }
        return output;
    }

}
