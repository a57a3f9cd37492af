package com.tormeria.onlineoutpatient.core.dao;

import com.tormeria.onlineoutpatient.common.dto.manager.OrderIdAndDealSeqRes;
import com.tormeria.onlineoutpatient.common.dto.order.QueryOrderInfoDTO;
import com.tormeria.onlineoutpatient.common.dto.order.QueryOrderdetailsDTO;
import com.tormeria.onlineoutpatient.common.dto.order.QueryRecordByOrderIdDTO;
import com.tormeria.onlineoutpatient.common.vo.QueryRecordByOrderIdVo;
import com.tormeria.onlineoutpatient.core.vo.ExportOrderExcelNCZKVo;
import com.tormeria.onlineoutpatient.core.vo.ExportOrderExcelVo;
import com.tormeria.onlineoutpatient.core.vo.QueryOrderInfoVo;
import com.tormeria.onlineoutpatient.core.vo.QueryOrderdetailsVo;
import com.tormeria.onlineoutpatient.core.vo.RequestManageOrderListNCZKVo;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ManagerOrderMapper {

    QueryRecordByOrderIdVo queryRecordByOrderId(QueryRecordByOrderIdDTO queryRecordByOrderIdDTO);

    /**
     * Paged through PageHelper: call PageHelper.startPage just before it, and the returned Page
     * carries the total count as well as the rows.
     */
    Page<QueryOrderInfoVo> queryOrderInfo(QueryOrderInfoDTO queryOrderInfoDTO);

    QueryOrderdetailsVo queryOrderDetails(QueryOrderdetailsDTO queryOrderdetailsDTO);

    /**
     * Maps one dealSeq value to its order id pair; null when nothing matches.
     */
    OrderIdAndDealSeqRes queryOrderId(@Param("dealSeq") String dealSeq);

    /**
     * 根据搜索条件查询订单
     *
     * @param searchParams 搜索条件
     * @return List<OrderIdAndDealSeqRes>
     */
    List<OrderIdAndDealSeqRes> getByAdmIdAndSearchParams(@Param("searchParams") String searchParams);


    /**
     * Returns a plain List rather than a Page, so an export gets every matching row unless a
     * PageHelper page was started beforehand.
     */
    List<ExportOrderExcelVo> selectOrderListByIds(QueryOrderInfoDTO queryOrderInfoDTO);

    List<ExportOrderExcelNCZKVo> selectOrderListForNCZK(RequestManageOrderListNCZKVo requestManageOrderListNCZKVo);

    /**
     * @Param: [queryOrderInfoDTO]
     * @return: java.util.List<com.tormeria.onlineoutpatient.core.vo.ExportOrderExcelVo>
     */
    List<ExportOrderExcelVo> selectOrderListByIdsForHT(QueryOrderInfoDTO queryOrderInfoDTO);

}
