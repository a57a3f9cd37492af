package com.tormeria.onlineoutpatient.core.business.allowcheck.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;

/**
 * 下单前合法性校验，按机构扩展
 */
public interface AllowCheck {

    /** 订单校验 */
    BaseResponse<AllowBuyCheckRespVO> orderCheck(AllowBuyCheckReqVO param);

    /** 患者信息校验 */
    BaseResponse<AllowBuyCheckRespVO> patientInfoCheck(AllowBuyCheckReqVO param);

    /** 医生服务校验 */
    BaseResponse<AllowBuyCheckRespVO> doctorServiceCheck(AllowBuyCheckReqVO param);

    /** 黑名单校验 */
    BaseResponse<AllowBuyCheckRespVO> blackCheck(AllowBuyCheckReqVO param);

    /** HIS 校验 */
    BaseResponse<AllowBuyCheckRespVO> hisCheck(AllowBuyCheckReqVO param);

    /** 医保校验 */
    BaseResponse<AllowBuyCheckRespVO> medicalCheck(AllowBuyCheckReqVO param);
}
