/*
 * Carries one drug item as a plain request object: its item id, the channel merchant's external
 * code, the standard price, name, picture, specs, manufacturer and unit, and third-party merchant
 * and shop fields.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;
import lombok.ToString;

/**
 * Lombok generates the accessors; price is a String, so no numeric format is enforced here.
 */
@Data
@ToString
public class DrugReqDto {
    /**
     * 单品Id
     */
    private String drugItemId;

    /**
     * 渠道商家药品编码(外码)
     */
    private String medNumber;

    /**
     * 中台标准价格
     */
    private String price;

    /**
     * 中台标准名称
     */
    private String drugName;

    /**
     * 中台标准图片
     */
    private String drugPicture;

    /**
     * 规格
     */
    private String drugSpecs;

    /**
     * 制造商
     */
    private String manufacturer;

    /**
     * 单位名称
     */
    private String unitName;

    /**
     * 第三方商家字段
     */
    private String drugMerchant;

    /**
     * 第三方药店字段
     */
    private String drugShop;
}
