/*
 * IM view: doctor and patient text, drugs, order time, both IM accounts, roomNum and a message
 * list.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import com.tormeria.onlineoutpatient.common.vo.inform.IMMsgResultVO;
import java.util.List;
import lombok.Data;

/** 保供 IM 信息 */
@Data
public class ZkbgQueryImInfoResVo {
    private String doctorName;
    private String doctorPortrait;
    private String patientName;
    private String patientSex;
    private String patientAge;
    private String drugs;
    private String orderTime;
    private String docImAccount;
    private String patImAccount;
    private String roomNum;
    /**
     * Lombok names the accessors getIMMsgVo and setIMMsgVo, so serializers that derive names from
     * accessors may emit a key other than iMMsgVo.
     */
    private List<IMMsgResultVO> iMMsgVo;
}
