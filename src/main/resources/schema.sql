-- MariaDB schema for the online outpatient core; safe to run again.

CREATE TABLE IF NOT EXISTS `inquiry_admission` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `order_id` varchar(64),
  `organ_id` varchar(64),
  `patient_id` varchar(64),
  `doctor_id` varchar(64),
  `doctor_name` varchar(255),
  `doctor_type` int,
  `medical_record_id` varchar(64),
  `serv_type` int,
  `serv_time` int,
  `total_num` int,
  `current_num` int,
  `status` int,
  `consultation_status` int,
  `extend_times` int DEFAULT 0,
  `schedule_date` datetime,
  `start_time` datetime,
  `end_time` datetime,
  `reception_time` datetime,
  `convert_wait_time` datetime,
  `pause_time` bigint,
  `medical_opinion` text,
  `message` text,
  `sign` varchar(255),
  `package_id` varchar(64),
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `admission_video` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `adm_id` varchar(64),
  `video_url` text,
  `status` int,
  `video_length` varchar(255),
  `start_time` varchar(255),
  `end_time` varchar(255),
  `is_mix` varchar(255),
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inquiry_anomalous_event` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `order_seq` varchar(64),
  `adm_id` varchar(64),
  `submitter` varchar(255),
  `submit_dept` varchar(255),
  `anomalous_des` text,
  `reason` text,
  `method` text,
  `pat_damage_des` text,
  `improvement_measures` text,
  `occur_time` datetime,
  `status` int,
  `app_code` varchar(64),
  `hospital_id` varchar(64),
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inquiry_evaluation` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `adm_id` varchar(64),
  `display` tinyint,
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `his_business_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `organ_code` varchar(64),
  `business_code` varchar(64),
  `his_config` text,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `his_business_url` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `organ_code` varchar(64),
  `his_front_url` text,
  `status` tinyint,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inquiry_drugstore` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `organ_id` varchar(64),
  `pharmaceutical_company_id` varchar(64),
  `pharmaceutical_company_name` varchar(255),
  `store_code` varchar(64),
  `store_name` varchar(255),
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inquiry_mch_code` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `app_code` varchar(64),
  `hospital_id` varchar(64),
  `his_url` text,
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inquiry_service_config` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `organ_id` varchar(64),
  `dept_id` bigint,
  `doctor_id` varchar(64),
  `service_code` varchar(64),
  `price` decimal(10,2),
  `serv_time` int,
  `num_limit` int,
  `daily_limit` int,
  `order_time` int,
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `medical_admission_ref` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `unique_id` varchar(64),
  `medical_record_id` varchar(64),
  `admission_id` varchar(64),
  `pre_status` varchar(255),
  `drugs` text,
  `pharmaceutical_company_id` varchar(64),
  `pharmaceutical_company_name` varchar(255),
  `store_code` varchar(64),
  `store_name` varchar(255),
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_benefit_package` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `phone` varchar(255),
  `user_id` varchar(64),
  `order_id` varchar(64),
  `product_id` varchar(64),
  `time_limit` int,
  `used` int,
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inquiry_order` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `order_seq` varchar(64),
  `deal_seq` varchar(64),
  `merchant_id` varchar(64),
  `bank_trade_no` varchar(64),
  `app_code` varchar(64),
  `organ_id` varchar(64),
  `hospital_id` varchar(64),
  `hospital_name` varchar(255),
  `dept_id` bigint,
  `dept_name` varchar(255),
  `doctor_id` varchar(64),
  `doctor_name` varchar(255),
  `doctor_type` int,
  `patient_id` varchar(64),
  `patient_user_id` varchar(64),
  `id_card` varchar(255),
  `medical_record_id` varchar(64),
  `serv_type` int,
  `serv_time` int,
  `total_num` int,
  `status` int,
  `price` varchar(32),
  `pay_amount` decimal(10,2),
  `pay_method` varchar(255),
  `payment_time` datetime,
  `refund_time` datetime,
  `tot_cost` varchar(32),
  `own_cost` varchar(32),
  `pub_cost` varchar(32),
  `pay_cost` varchar(32),
  `fund_type` varchar(255),
  `hosp_flag` int,
  `small_program_source` varchar(255),
  `keep_order` int,
  `is_test_order` int,
  `schedule_id` varchar(64),
  `schedule_date` datetime,
  `schedule_start_time` varchar(255),
  `schedule_end_time` varchar(255),
  `schedule_range` varchar(255),
  `clinic_code` varchar(64),
  `appoint_id` varchar(64),
  `his_schedule_id` varchar(64),
  `invoice_no` varchar(64),
  `bill_pay_id` varchar(64),
  `bill_refund_id` varchar(64),
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `patient_admission` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `remark` text,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `patient` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `user_id` varchar(64),
  `patient_name` varchar(255),
  `gender` int,
  `idcard` varchar(255),
  `cred_type_code` varchar(64),
  `birth_dates` varchar(255),
  `account_phone` varchar(255),
  `telphone` varchar(255),
  `address` varchar(255),
  `card_no` varchar(64),
  `medical_no` varchar(255),
  `fund_type` varchar(255),
  `pact_code` varchar(64),
  `patient_type` int,
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `patient_medical_record` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `patient_id` varchar(64),
  `medical_record_no` varchar(64),
  `serv_type` int,
  `description` text,
  `illness_time` varchar(255),
  `tags` text,
  `visite_msg` text,
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `schedule_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `organ_id` varchar(64),
  `dept_id` varchar(64),
  `dept_name` varchar(255),
  `doctor_id` varchar(64),
  `doctor_name` varchar(255),
  `serv_type` int,
  `schedule_date` datetime,
  `start_time` varchar(255),
  `end_time` varchar(255),
  `available_count` int,
  `status` int,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `schedule_time_interval` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `hospital_id` bigint,
  `schedule_range` int,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `service_merchant_config` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `x_remark` text,
  `app_code` varchar(64),
  `hospital_id` varchar(64),
  `biz_sys_seq` varchar(64),
  `apply_name` varchar(255),
  `merchant_seq` varchar(64),
  `apply_key` varchar(255),
  PRIMARY KEY (`x_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `service_pay_bill` (
  `id` varchar(64) NOT NULL,
  `app_code` varchar(64),
  `apply_code` varchar(64),
  `organ_id` varchar(64),
  `organ_name` varchar(255),
  `service_code` varchar(64),
  `work_service_code` varchar(64),
  `out_trade_no` varchar(64),
  `trade_no` varchar(64),
  `deal_trade_no` varchar(64),
  `refund_no` varchar(64),
  `pay_channel` varchar(255),
  `goods_info` text,
  `order_amount` decimal(10,2),
  `deal_amount` decimal(10,2),
  `refund_amount` decimal(10,2),
  `status` int,
  `trade_status` varchar(255),
  `trade_time` datetime,
  `refund_time` datetime,
  `create_time` datetime,
  `update_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `patient_medical_picture` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `x_version` bigint,
  `medical_record_id` varchar(64),
  `picture_url` text,
  `sort` int,
  PRIMARY KEY (`x_id`),
  KEY `idx_medical_record_id` (`medical_record_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `team_doctor_info` (
  `x_id` varchar(64) NOT NULL,
  `x_create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `x_update_time` datetime,
  `team_id` varchar(64),
  `doctor_id` varchar(64),
  PRIMARY KEY (`x_id`),
  KEY `idx_doctor_id` (`doctor_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
