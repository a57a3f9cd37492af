/*
 * Three Strings whose capital NO shows in accessors such as getMachineNO.
 */
package com.tormeria.onlineoutpatient.core.vo.hisreqandresvo;

import lombok.Data;

/** HIS 交易信息 */
@Data
public class TransModelVo {
    private String machineNO;
    private String transNO;
    private String bankTransNO;
}
