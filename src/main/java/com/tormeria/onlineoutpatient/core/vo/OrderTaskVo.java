/*
 * Serializable message holding a boxed type and a String id, both themselves serializable, with
 * Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import java.io.Serializable;

import lombok.Data;

/** 订单延迟任务消息：type 为任务类型，id 为订单id */
@Data
public class OrderTaskVo implements Serializable {

    /**
     * Kept at 1L so payloads written earlier still deserialize after compatible field changes; a
     * different value makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Integer type;
    private String id;
}
