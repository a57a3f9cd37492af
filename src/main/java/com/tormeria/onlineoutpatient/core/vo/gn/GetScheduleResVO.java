/*
 * Wraps a list of GetScheduleResItems; items is null until set, so iterating it needs a null
 * check.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import java.util.List;
import lombok.Data;

/** HIS 查询号源出参 */
@Data
public class GetScheduleResVO {
    private List<GetScheduleResItems> items;
}
