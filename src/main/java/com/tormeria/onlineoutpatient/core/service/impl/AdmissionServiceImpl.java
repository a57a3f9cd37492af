/*
 * Schedules the reminder sent three minutes before an admission ends. It computes the delay from
 * the admission's end time and hands the admission id to OrderSender for delivery to the
 * inquiry-end-pre queue. It also fetches all IM messages for a session from the IM service over
 * HTTP. Both methods log and return quietly, or return an error response, rather than throwing.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.imforward.client.vo.IMQueryMsgReqVO;
import com.tormeria.onlineoutpatient.common.vo.inform.IMMsgResultVO;
import com.tormeria.onlineoutpatient.core.config.RabbitMqConfig;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.AdmissionService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.util.List;

/** 问诊结束前 3 分钟提醒的延时投递，以及 IM 消息查询 */
@Slf4j
@Service
public class AdmissionServiceImpl implements AdmissionService {

    /** 提醒时剩余秒数，与 TopicCustomerService.threeMinPre 的判断一致 */
    private static final long PRE_MILLIS = 180_000L;
    /** 投递耗时余量 */
    private static final long LATENCY_MILLIS = 20L;

    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private OrderSender orderSender;

    @Value("${outside.im-url}")
    private String imUrl;

    /**
     * 延时取整到秒（OrderSender 按秒计 TTL），使消息到达时剩余时间落在 [180s, 181s)。
     */
    @Override
    public void inquiryEndPrePush(String admId) {
        AdmissionEntity admission = admissionMapper.findById(admId);
        if (admission == null || admission.getEndTime() == null) {
            log.info("就诊记录{}不存在或无结束时间，不发送结束前提醒", admId);
            return;
        }
        // The code subtracts 180,000 ms plus a 20 ms margin, then truncates to whole seconds. The
        // result stays a multiple of 1,000, which OrderSender's whole-second rounding leaves
        // unchanged for delays up to an hour. For example, 605,400 ms left gives 425,380,
        // truncated to 425,000, so the message arrives with 180,400 ms remaining.
        long remaining = admission.getEndTime().getTime() - System.currentTimeMillis();
        long delay = (remaining - PRE_MILLIS - LATENCY_MILLIS) / 1000 * 1000;
        // Under 181,020 ms remaining, the delay truncates to zero or below, and nothing is sent
        // instead of OrderSender dispatching it at once.
        if (delay <= 0) {
            log.info("就诊记录{}距结束不足3分钟，不发送结束前提醒", admId);
            return;
        }
        orderSender.sendDelay(RabbitMqConfig.INQUIRY_END_PRE_QUEUE, admId, delay);
        log.info("就诊记录{}结束前提醒已入队，延时{}毫秒", admId, delay);
    }

    @Override
    public BaseResponse<List<IMMsgResultVO>> getAllMsgContent(IMQueryMsgReqVO reqVO) {
        String url = imUrl + "/im/message/queryAll";
        try {
            String result = HttpKit.jsonPost(url, JSON.toJSONString(reqVO));
            log.info("查询IM消息返回:{}", result);
            if (StringUtils.isBlank(result)) {
                return BaseResponse.error("IM服务无返回");
            }
            // The reply is parsed as-is, so the IM service's own error code passes through to the
            // caller.
            return JSON.parseObject(result, new TypeReference<BaseResponse<List<IMMsgResultVO>>>() {
            });
        } catch (Exception e) {
            log.error("查询IM消息异常:{}", e.getMessage());
            return BaseResponse.error("查询IM消息异常");
        }
    }
}
