package com.tormeria.onlineoutpatient.core.business.allowcheck.core;

import org.springframework.stereotype.Component;

/**
 * 下单前医保校验公共服务（现有机构均不参与医保校验）
 */
@Component
public class MedicalCheckPublicService {
}
