/*
 * Maps one row of the admission_video table through MyBatis-Plus, and Lombok @Data generates its
 * accessors, equals, hashCode and toString. Each row ties a video to an admission through admId
 * and keeps the playback address, status, length and the start and end of the splicing window,
 * mostly as strings.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

import java.util.Date;

/**
 * 就诊视频实体类
 *
 */
@Data
@TableName("admission_video")
public class AdmissionVideoEntity{

	private static final long serialVersionUID = 1L;

	/**
	 * With ID_WORKER_STR, MyBatis-Plus fills xId with a generated numeric id held as a string
	 * whenever an insert leaves it null.
	 */
	@TableId(type = IdType.ID_WORKER_STR)
	private String xId;
	private Date xCreateTime;
	private Date xUpdateTime;
	private Long xVersion;
	private String xRemark;
	/**
	 * 就诊id
	 */
    private String admId;
    /**
     * 视频播放地址
     */
    private String videoUrl;
    /**
     * 视频状态
     */
    private Integer  status;
    /**
     * 视频时长
     */
    private String  videoLength ;
    /**
     * 开始拼接时间
     */
    private  String  startTime ;
    /**
     * 结束拼接时间
     */
    private  String  endTime ;
    /**
     * 是否拼接
     */
    private  String  isMix ;
}
