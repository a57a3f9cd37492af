/*
 * Person info made of one BaseinfoEntity and a list of Insuinfo entries.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import java.util.List;
import lombok.Data;

/** 医保人员信息 */
@Data
public class YbPatientInfoResponse {

    private BaseinfoEntity baseinfo;
    private List<Insuinfo> insuinfo;
}
