/*
 * Lombok holder for one page of query results: a total count and the rows of that page.
 */
package com.tormeria.onlineoutpatient.core.utils;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果
 */
@Data
public class PageUtil<T> implements Serializable {

    private Integer total;
    private List<T> list;
}
