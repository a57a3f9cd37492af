package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.InquiryDrugstoreEntity;
import org.apache.ibatis.annotations.Mapper;

/** 在线药房/药店持久层 */
@Mapper
public interface InquiryDrugstoreMapper extends BaseMapper<InquiryDrugstoreEntity> {
}
