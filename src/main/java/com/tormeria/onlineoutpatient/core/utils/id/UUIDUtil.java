/*
 * Generates random 32-character hex keys and 22-digit time-based serial numbers.
 */
package com.tormeria.onlineoutpatient.core.utils.id;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 主键与业务流水号生成
 */
public final class UUIDUtil {

    private UUIDUtil() {
    }

    /** 32 位无横线 UUID */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 22 位数字流水号：yyyyMMddHHmmssSSS + 5 位随机数 */
    public static String generateViewId() {
        // Produces 17 timestamp digits in local time plus a random number zero-padded to five
        // digits, so 42 becomes 00042. Two calls within the same millisecond differ only in that
        // random part.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%05d", ThreadLocalRandom.current().nextInt(100000));
    }
}
