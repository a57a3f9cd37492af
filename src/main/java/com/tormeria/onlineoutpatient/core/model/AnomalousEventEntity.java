/*
 * Maps one row of inquiry_anomalous_event through MyBatis-Plus, with Lombok @Data supplying
 * accessors, equals, hashCode and toString. It records an adverse event for one admission: who
 * reported it and from which department, what happened, the cause, the response, the harm to the
 * patient and follow-up measures. The Swagger annotations only describe each field for the
 * generated API docs.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

/**
 * (AnomalousEvent)实体类
 *
 */
@TableName("inquiry_anomalous_event")
@Data
public class AnomalousEventEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * MyBatis-Plus assigns a generated numeric id, held as a string, when an insert leaves xId
	 * null.
	 */
	@TableId(type = IdType.ID_WORKER_STR)
	private String xId;
	private Date xCreateTime;
	private Date xUpdateTime;
	@ApiModelProperty(value = "单号")
	private String orderSeq;
	@ApiModelProperty(value = "诊疗ID")
	private String admId;
	@ApiModelProperty(value = "上报人")
	private String submitter;
	@ApiModelProperty(value = "上报科室")
	private String submitDept;
	@ApiModelProperty(value = "异常描述")
	private String anomalousDes;
	@ApiModelProperty(value = "发生的主要原因")
	private String reason;
	@ApiModelProperty(value = "采取的措施")
	private String method;
	@ApiModelProperty(value = "患者损害程度描述")
	private String patDamageDes;
	@ApiModelProperty(value = "后续改进措施")
	private String improvementMeasures;
	/**
	 * Jackson writes and reads occurTime as text in this pattern, in the GMT+8 zone, instead of
	 * its default form. The other two Date fields carry no such format, so they follow the
	 * mapper's default handling.
	 */
	@ApiModelProperty(value = "事件发生时间")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date occurTime;
	@ApiModelProperty(value = "状态 1 正常")
	private Integer status;
	private String appCode;
	private String hospitalId;
}
