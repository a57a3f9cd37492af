/*
 * Runs a repeating heartbeat that asks DoctorInformationStateService to push doctor states and
 * logs how many it pushed. It does this only while the Alipay doctor-state switch in
 * ProjProperties is on.
 */
package com.tormeria.onlineoutpatient.core.task;

import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.receiver.DoctorInformationStateService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 支付宝医疗心跳任务：定时同步医生在线状态，保持医生在支付宝侧的在线展示
 */
@Component
public class AliPushTask {

    private static final Logger log = LoggerFactory.getLogger(AliPushTask.class);

    @Autowired
    private ProjProperties projProperties;
    @Autowired
    private DoctorInformationStateService doctorInformationStateService;

    /**
     * The fixed delay counts from the end of the previous run and defaults to 300000 ms. Runs are
     * therefore five minutes apart plus however long a push takes, and they never overlap.
     */
    @Scheduled(fixedDelayString = "${ali-push.heartbeat-ms:300000}")
    public void heartbeat() {
        Boolean stateStart = projProperties.getAlipayDoctorStartStart();
        // A null flag is treated as off, so the push runs only when the property is explicitly
        // true.
        if (stateStart == null || !stateStart) {
            log.info("医生状态信息同步-推送状态关闭或空，停止执行：{}", stateStart);
            return;
        }
        int count = doctorInformationStateService.pushDoctorStates();
        log.info("支付宝医疗心跳完成，同步医生状态{}位", count);
    }
}
