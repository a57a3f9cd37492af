// Stand-in for the outside tormeria framework library: only the members this program calls.
package com.tormeria.framework.utils;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/** Chinese resident ID card helpers. */
public final class IdCardUtil {

    private IdCardUtil() {
    }

    /** Age in whole years from an 18- or 15-digit ID card number; 0 when the number holds no valid birth date. */
    public static int getAgeByIdCard(String idCard) {
        if (idCard == null) {
            return 0;
        }
        String id = idCard.trim();
        String birth;
        if (id.length() == 18) {
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            birth = "19" + id.substring(6, 12);
        } else {
            return 0;
        }
        try {
            LocalDate birthday = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return birthday.isAfter(today) ? 0 : Period.between(birthday, today).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
