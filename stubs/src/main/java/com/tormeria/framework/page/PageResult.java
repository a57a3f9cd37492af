// Stand-in for the outside tormeria framework library: only the members this program calls.
package com.tormeria.framework.page;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** One page of results with the total row count. */
@Data
public class PageResult<T> implements Serializable {

    private Integer total;
    private List<T> content;
}
