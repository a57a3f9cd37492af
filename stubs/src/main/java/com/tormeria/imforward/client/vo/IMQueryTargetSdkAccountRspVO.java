// Stand-in for the outside imforward library: only the members this program calls.
package com.tormeria.imforward.client.vo;

import lombok.Data;

/** IM 账号 */
@Data
public class IMQueryTargetSdkAccountRspVO {
    private String sdkAccount;
    private String roomNum;
}
