// Stand-in for the outside his library: only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

/** HIS 取消锁号入参 */
@Data
public class CancelRegisterReq {
    private String appointId;
    private String cardNo;
}
