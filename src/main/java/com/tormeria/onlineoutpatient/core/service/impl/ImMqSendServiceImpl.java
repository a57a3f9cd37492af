package com.tormeria.onlineoutpatient.core.service.impl;

import com.tormeria.onlineoutpatient.core.service.ImMqSendService;

import org.springframework.stereotype.Service;

/**
 * IM 消息经 MQ 发送
 */
@Service
public class ImMqSendServiceImpl implements ImMqSendService {
}
