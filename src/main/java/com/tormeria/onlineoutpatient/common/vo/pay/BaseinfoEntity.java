/*
 * Holds psn_no and psn_name. Lombok keeps the underscores, generating getPsn_no and getPsn_name.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医保人员基本信息 */
@Data
public class BaseinfoEntity {

    private String psn_no;
    private String psn_name;
}
