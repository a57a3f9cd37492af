/*
 * Serializable event carrying an order id and an app code; Lombok supplies the no-argument and
 * all-argument constructors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 支付宝医疗订单信息同步事件 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DoctorMessageEventsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String appCode;

    /**
     * Leaves appCode null for events that only know the order.
     */
    public DoctorMessageEventsVo(String orderId) {
        this.orderId = orderId;
    }
}
