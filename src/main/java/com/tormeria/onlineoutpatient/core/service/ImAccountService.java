package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.imforward.client.vo.IMQueryTargetSdkAccountRspVO;

/**
 * IM 账号查询
 */
public interface ImAccountService {

    /**
     * 查询问诊会话中某端用户的 IM 账号和房间号
     * @param admId 就诊记录id
     * @param appCode EHOS_DOCTOR / EHOS_PATIENT
     * @param doctorId 医生id
     */
    IMQueryTargetSdkAccountRspVO queryImAccount(String admId, String appCode, String doctorId);
}
