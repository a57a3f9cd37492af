/*
 * Turns text into a string of upper-case initials. ASCII characters are kept and upper-cased.
 * Other characters are encoded in GB2312 and looked up in a table of code ranges, one range per
 * initial letter.
 */
package com.tormeria.onlineoutpatient.core.utils;

import java.nio.charset.Charset;

/**
 * 字符串工具
 */
public final class StringUtil {

    private static final Charset GB2312 = Charset.forName("GB2312");
    /** GB2312 一级汉字各拼音首字母的起始区位码 */
    private static final int[] BOUNDS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
            49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    /**
     * LETTERS has 23 entries for 24 bounds: letter i covers codes from BOUNDS[i] up to, but not
     * including, BOUNDS[i+1].
     */
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    private StringUtil() {
    }

    /** 汉字转拼音首字母（大写），ASCII 字符转大写保留，其余字符略去 */
    public static String toFirstChar(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128) {
                sb.append(Character.toUpperCase(c));
                continue;
            }
            // A character that GB2312 cannot encode comes back as a single replacement byte and is
            // dropped by the length check.
            byte[] bytes = String.valueOf(c).getBytes(GB2312);
            if (bytes.length < 2) {
                continue;
            }
            // The two bytes combine big-endian into one int. A code of 45300 falls between
            // BOUNDS[1] and BOUNDS[2] and yields LETTERS[1], 'B'. Codes below the first bound, or
            // at or above the last, match no range and add nothing.
            int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                    sb.append(LETTERS[i]);
                    break;
                }
            }
        }
        return sb.toString();
    }
}
