// Stand-in for the outside his library: only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

/** HIS 挂号支付出参 */
@Data
public class PayRegistrationRes {
    private String admId;
}
