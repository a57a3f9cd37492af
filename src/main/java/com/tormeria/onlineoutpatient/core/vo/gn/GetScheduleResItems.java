/*
 * Pairs a scheduleId String with a boxed regAvailable count that may be null.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 号源条目 */
@Data
public class GetScheduleResItems {
    private String scheduleId;
    private Integer regAvailable;
}
