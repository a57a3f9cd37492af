package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.imforward.client.vo.IMQueryMsgReqVO;
import com.tormeria.onlineoutpatient.common.vo.inform.IMMsgResultVO;

import java.util.List;

/** 就诊记录服务：问诊结束前提醒与 IM 消息查询 */
public interface AdmissionService {

    /** 按就诊结束时间投递“结束前 3 分钟”延时消息到 inquiry.end.pre */
    void inquiryEndPrePush(String admId);

    /** 查询就诊会话的全部 IM 消息 */
    BaseResponse<List<IMMsgResultVO>> getAllMsgContent(IMQueryMsgReqVO reqVO);
}
