/*
 * Derives age and gender from an ID card number. Age is delegated to the framework IdCardUtil,
 * while gender is read from a single digit of the trimmed number here.
 */
package com.tormeria.onlineoutpatient.core.utils;

import com.tormeria.framework.utils.IdCardUtil;

/**
 * 身份证工具：年龄、性别
 */
public final class IDCardUtil {

    private IDCardUtil() {
    }

    /** 周岁，无法识别时为 0 */
    public static Integer getAge(String idCard) {
        return IdCardUtil.getAgeByIdCard(idCard);
    }

    /** "男"/"女"，无法识别时为空串 */
    public static String getGender(String idCard) {
        if (idCard == null) {
            return "";
        }
        String id = idCard.trim();
        // The gender digit is at index 16 of an 18-character number or index 14 of a 15-character
        // one; any other length gives the empty string.
        int index = id.length() == 18 ? 16 : id.length() == 15 ? 14 : -1;
        if (index < 0 || !Character.isDigit(id.charAt(index))) {
            return "";
        }
        // An odd digit gives 男 and an even digit gives 女; for example, '3' gives 3 % 2 = 1.
        return (id.charAt(index) - '0') % 2 == 1 ? "男" : "女";
    }
}
