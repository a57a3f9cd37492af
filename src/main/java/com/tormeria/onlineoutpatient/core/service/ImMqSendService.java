package com.tormeria.onlineoutpatient.core.service;

/**
 * IM 消息经 MQ 发送（当前无调用方使用的方法，问诊 IM 消息由 IMInformService 发送）
 */
public interface ImMqSendService {
}
