/*
 * Doctor query request that adds a list of department ids and an integer sort type to the
 * inherited famous-doctor query fields.
 */
package com.tormeria.onlineoutpatient.core.vo;

import com.tormeria.onlineoutpatient.common.dto.QueryFamousDotDTO;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class QueryXGDoctorsDTO extends QueryFamousDotDTO {

    /**
     * 科室集合
     */
    private List<Long> depts;

    /**
     * 排序的类型
     */
    private Integer sortType;
}
