package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 退号退费出参 */
@Data
public class ReturnRegisterRes {
}
