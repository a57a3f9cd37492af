/*
 * Request mixing snake_case and camelCase names for person, insurance, department, doctor and fee
 * data, plus three String lists.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import java.util.List;
import lombok.Data;

/** 医保下单（处方上传）请求 */
@Data
public class MedicalPaymentRequest {

    private String organCode;
    private String openid;
    /**
     * Names mix styles, pay_auth_no beside psnType, so each accessor follows its field exactly,
     * e.g. getPay_auth_no and getPsnType.
     */
    private String pay_auth_no;
    private String psn_no;
    private String psn_name;
    private String psnType;
    private String mdtrt_cert_no;
    private String insutype;
    private String insuplc_admdvs;
    private String mdtrtarea_admvs;
    private String uldLatlnt;
    private String deptCode;
    private String deptName;
    private String doctorCode;
    private String doctorName;
    private String ipt_otp_no;
    private String chrgBchno;
    /**
     * medfeeSumamt and begntime are text, so no number or time parsing happens here.
     */
    private String medfeeSumamt;
    private String begntime;
    /**
     * diseinfoList, drugsList and inspectList are null until set, so adding to them needs a list
     * assigned first.
     */
    private List<String> diseinfoList;
    private List<String> drugsList;
    private List<String> inspectList;
}
