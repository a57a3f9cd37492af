/*
 * Holds insutype, insuplc_admdvs and psn_type as Strings, as one entry of the insuinfo list in
 * YbPatientInfoResponse.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医保参保信息 */
@Data
public class Insuinfo {

    private String insutype;
    private String insuplc_admdvs;
    private String psn_type;
}
