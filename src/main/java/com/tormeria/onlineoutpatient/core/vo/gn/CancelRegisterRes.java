package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 取消锁号/退号出参 */
@Data
public class CancelRegisterRes {
}
