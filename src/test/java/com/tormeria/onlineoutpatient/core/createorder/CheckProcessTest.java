/*
 * Tests CreateOrderManage.checkProcess from an ImmediateConsultationDTO to its answer. A Redis
 * lock keyed on patient, doctor, medical record, dept and serv type refuses repeats while it is
 * held. Otherwise the call creates an order, returns an existing one, or refuses with a message.
 * Each test first sets the doctor's service row with config, and adds a pay merchant or a schedule
 * where needed. It then checks the returned ImmediateConsultationVo, the inquiry_order,
 * service_pay_bill and inquiry_admission rows, and the delayed RabbitMQ tasks. The refusal tests
 * also check that no order row was written for the patient.
 */
package com.tormeria.onlineoutpatient.core.createorder;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.ImmediateConsultationDTO;
import com.tormeria.onlineoutpatient.common.vo.ImmediateConsultationVo;
import com.tormeria.onlineoutpatient.core.business.createorder.CreateOrderManage;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/** CreateOrderManage.checkProcess: the repeat lock, the organ's CreateOrder (OrderCheckService) and the answer. */
class CheckProcessTest extends CreateOrderTestBase {

    @Autowired
    private CreateOrderManage manage;
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Builds a request for the fixed organ and dept with medical record MR-1001 and source WX.
     * scheduleId, scheduleDate and benefitPhone are set only by the tests that use them.
     */
    private ImmediateConsultationDTO dto(String patientId, String doctorId, int servType, String appCode) {
        ImmediateConsultationDTO d = new ImmediateConsultationDTO();
        d.setPatientId(patientId);
        d.setDoctorId(doctorId);
        d.setDoctorName("周立");
        d.setOrganId(ORGAN);
        d.setHospitalId(ORGAN);
        d.setHospitalName("赣南示范医院");
        d.setDeptId(DEPT);
        d.setDeptName("全科门诊");
        d.setServType(servType);
        d.setAppCode(appCode);
        d.setMedicalRecordId("MR-1001");
        d.setSmallProgramSource("WX");
        return d;
    }

    /**
     * Rebuilds the lock key by joining the fields with underscores, for example
     * patientId_3801_MR-1001_201_1. Changing the medical record id gives a different key.
     */
    private static String lockKey(ImmediateConsultationDTO d) {
        return d.getPatientId() + "_" + d.getDoctorId() + "_" + d.getMedicalRecordId() + "_" + d.getDeptId() + "_" + d.getServType();
    }

    @Test
    void createsAnUnpaidOrderThenAnswersItAgain() {
        config(DOC, "HOS", "15.00", -1);
        String appCode = merchant("HOS");
        String patient = patient(ID_CARD);
        ImmediateConsultationDTO d = dto(patient, DOC, 1, appCode);

        BaseResponse<ImmediateConsultationVo> res = manage.checkProcess(d);

        assertEquals("1", res.getCode(), res.getMsg());
        ImmediateConsultationVo vo = res.getData();
        // Type 1 is a newly created order. Below, type 2 is an unpaid order answered again, and
        // type 3 a consultation already under way.
        assertEquals(1, vo.getType());
        assertEquals(ID_CARD, vo.getPatientCredNo());
        // compareTo ignores scale, so the amount matches whatever its number of decimals.
        assertEquals(0, new BigDecimal("15.00").compareTo(vo.getPayAmount()));
        // The lock key is gone once checkProcess returns.
        assertFalse(redis.hasKey(lockKey(d)));
        Map<String, Object> order = row("select * from inquiry_order where x_id=?", vo.getOrderId());
        assertEquals(0, order.get("status"));
        assertEquals("WECHAT", order.get("pay_method"));
        assertEquals("WX", order.get("small_program_source"));
        Map<String, Object> bill = row("select * from service_pay_bill where id=?", order.get("bill_pay_id"));
        // The bill takes the merchant's merchant_seq ("MCH-" + app code) as apply_code and the
        // order's order_seq as out_trade_no.
        assertEquals("MCH-" + appCode, bill.get("apply_code"));
        assertEquals(order.get("order_seq"), bill.get("out_trade_no"));
        assertEquals(0, bill.get("status"));
        Map<String, Object> adm = row("select * from inquiry_admission where order_id=?", vo.getOrderId());
        assertEquals(vo.getAdmId(), adm.get("x_id"));
        assertEquals(0, adm.get("status"));
        // Exactly one task of type 1 for this order waits in the 1800-second TTL queue.
        assertEquals(Collections.singletonList(1), queuedTasks(1800, vo.getOrderId()));

        ImmediateConsultationVo other = manage.checkProcess(dto(patient(ID_CARD_2), DOC, 1, appCode)).getData();
        assertNotEquals(vo.getOrderId(), other.getOrderId());

        // A new medical record id gives a new lock key, so the call is not refused as a repeat.
        // The same unpaid order comes back as type 2 with its medical_record_id updated, and the
        // patient still has a single order.
        d.setMedicalRecordId("MR-1002");
        ImmediateConsultationVo again = manage.checkProcess(d).getData();
        assertEquals(2, again.getType());
        assertEquals(vo.getOrderId(), again.getOrderId());
        assertEquals("MR-1002", row("select medical_record_id from inquiry_order where x_id=?", vo.getOrderId()).get("medical_record_id"));
        assertEquals(1, (int) jdbcTemplate.queryForObject("select count(*) from inquiry_order where patient_id=?", Integer.class, patient));
    }

    @Test
    void aPaidOrderWithoutPayMerchantIsRefusedAndLeavesNoOrder() {
        config(DOC, "HOS", "15.00", -1);
        // A fresh app code has no merchant row, so the paid service is refused before any order is
        // written.
        ImmediateConsultationDTO d = dto(patient(ID_CARD), DOC, 1, uid("T8A"));

        assertEquals("未查询到支付配置", manage.checkProcess(d).getMsg());
        assertEquals(0, (int) jdbcTemplate.queryForObject("select count(*) from inquiry_order where patient_id=?", Integer.class, d.getPatientId()));
    }

    @Test
    void aRepeatWhileLockedIsRefused() {
        config(DOC, "HOS", "15.00", -1);
        ImmediateConsultationDTO d = dto(patient(ID_CARD), DOC, 1, merchant("HOS"));
        // Sets the lock for 2 seconds, as a submission in progress would.
        redis.opsForValue().set(lockKey(d), lockKey(d), 2, TimeUnit.SECONDS);

        assertEquals("请勿重复提交订单", manage.checkProcess(d).getMsg());
        assertEquals(0, (int) jdbcTemplate.queryForObject("select count(*) from inquiry_order where patient_id=?", Integer.class, d.getPatientId()));
    }

    @Test
    void aConsultationUnderWayIsAnsweredInsteadOfANewOrder() {
        config(DOC, "HOS", "15.00", -1);
        ImmediateConsultationDTO d = dto(patient(ID_CARD), DOC, 1, merchant("HOS"));
        String orderId = manage.checkProcess(d).getData().getOrderId();
        // A paid order (status 1) whose admission has status 2 is answered as type 3 with the
        // existing admission id.
        jdbcTemplate.update("update inquiry_order set status=1 where x_id=?", orderId);
        jdbcTemplate.update("update inquiry_admission set status=2 where order_id=?", orderId);

        ImmediateConsultationVo vo = manage.checkProcess(d).getData();

        assertEquals(3, vo.getType());
        assertEquals(row("select x_id from inquiry_admission where order_id=?", orderId).get("x_id"), vo.getAdmId());
    }

    @Test
    void freeScheduledOrderWaitsForCheckIn() {
        // A free NOS service at price 0 with one place tomorrow. The random app code has no
        // merchant, and the order still goes through.
        config(DOC, "NOS", "0", -1);
        String scheduleId = schedule(DOC, 3, 1);
        ImmediateConsultationDTO d = dto(patient(ID_CARD), DOC, 3, uid("T8A"));
        d.setScheduleId(scheduleId);
        d.setScheduleDate(TOMORROW.toString());

        ImmediateConsultationVo vo = manage.checkProcess(d).getData();

        Map<String, Object> order = row("select * from inquiry_order where x_id=?", vo.getOrderId());
        // A free order is paid at once with pay_method NOPAY. Its admission waits at status 16
        // with end_time set to the schedule's 10:00 end. The single place is used up, so a second
        // patient is refused.
        assertEquals(1, order.get("status"));
        assertEquals("NOPAY", order.get("pay_method"));
        Map<String, Object> adm = row("select * from inquiry_admission where order_id=?", vo.getOrderId());
        assertEquals(16, adm.get("status"));
        assertEquals(java.sql.Timestamp.valueOf(TOMORROW.atTime(10, 0)), adm.get("end_time"));
        assertEquals(0, places(scheduleId));
        ImmediateConsultationDTO full = dto(patient(ID_CARD_2), DOC, 3, uid("T8A"));
        full.setScheduleId(scheduleId);
        full.setScheduleDate(TOMORROW.toString());
        assertEquals("医生当日服务已达上限", manage.checkProcess(full).getMsg());
    }

    @Test
    void refusesAnUnknownDoctorAMissingServiceAndAnUnopenedPackage() {
        String patient = patient(ID_CARD);
        // Doctor 3899 has no service row. After DOC_OFF's NOS row is deleted, type 3 has none for
        // that doctor either. A MOBILE_PACKAGE request from a random 139 number has no package
        // opened. None of these three calls writes an order.
        assertEquals("医生服务查询失败", manage.checkProcess(dto(patient, "3899", 1, uid("T8A"))).getMsg());
        jdbcTemplate.update("delete from inquiry_service_config where doctor_id=? and service_code='NOS'", DOC_OFF);
        assertEquals("医生信息获取失败", manage.checkProcess(dto(patient, DOC_OFF, 3, uid("T8A"))).getMsg());
        ImmediateConsultationDTO pkg = dto(patient, DOC, 1, uid("T8A"));
        pkg.setSmallProgramSource("MOBILE_PACKAGE");
        pkg.setBenefitPhone("139" + System.nanoTime() % 100000000);
        assertEquals("未开通移动权益包服务", manage.checkProcess(pkg).getMsg());
        assertEquals(0, (int) jdbcTemplate.queryForObject("select count(*) from inquiry_order where patient_id=?", Integer.class, patient));
    }
}
