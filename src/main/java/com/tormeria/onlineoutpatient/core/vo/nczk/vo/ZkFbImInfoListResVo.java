/*
 * List row of admission, doctor, patient, statuses, drugs and creation time, with Lombok
 * accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

import java.util.Date;

/** 保供 IM 列表项 */
@Data
public class ZkFbImInfoListResVo {
    private String admId;
    private String uniqueId;
    private String doctorId;
    private String doctorName;
    private String patientId;
    private String patientName;
    /**
     * Same pairing as QueryPatOrderListDto: admStatus a boxed Integer, preStatus a String.
     */
    private Integer admStatus;
    private String preStatus;
    private String drugs;
    private Date createTime;
}
