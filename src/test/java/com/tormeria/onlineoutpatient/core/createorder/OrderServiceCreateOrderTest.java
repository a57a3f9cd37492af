/*
 * Drives OrderService.createOrder end to end and then reads back what one call leaves behind: rows
 * in inquiry_order and inquiry_admission, the schedule's free places and the queued tasks. Each
 * test first writes the doctor's service config through config(...) and creates patients or
 * schedules with helpers from CreateOrderTestBase. It then builds the request with dto, or with
 * scheduled for a booked slot. The scheduled test orders three times against one schedule to watch
 * places count down and the third order get refused. The last test goes through several refusal
 * messages and then checks that none of those attempts wrote an order row.
 */
package com.tormeria.onlineoutpatient.core.createorder;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.order.OrderCreateDTO;
import com.tormeria.onlineoutpatient.common.dto.order.OrderCreateResponseDTO;
import com.tormeria.onlineoutpatient.core.service.OrderService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** OrderService.createOrder: the order, its admission, the schedule slot, the delayed tasks and the answer. */
class OrderServiceCreateOrderTest extends CreateOrderTestBase {

    @Autowired
    private OrderService orderService;

    /**
     * Builds a request with the base class's fixed organ, hospital and department codes and the
     * given patient, doctor and service type. The app code is a fresh uid-based value, so two
     * orders never share one unless a test overrides it, as the free-order test does.
     */
    private OrderCreateDTO dto(String patientId, String doctorId, int servType) {
        OrderCreateDTO d = new OrderCreateDTO();
        d.setPatientId(patientId);
        d.setIdcard(ID_CARD);
        d.setDoctorId(doctorId);
        d.setDoctorName("周立");
        d.setOrganId(ORGAN);
        d.setHospitalId(ORGAN);
        d.setHospitalName("赣南示范医院");
        d.setDeptId(DEPT);
        d.setDeptName("全科门诊");
        d.setServType(servType);
        d.setAppCode(uid("T8A"));
        return d;
    }

    /**
     * Service type 3 with a schedule id, tomorrow's date and range "1"; for this schedule the
     * tests expect a start time of 09:00 in the answer.
     */
    private OrderCreateDTO scheduled(String patientId, String scheduleId) {
        OrderCreateDTO d = dto(patientId, DOC, 3);
        d.setScheduleId(scheduleId);
        d.setScheduleDate(TOMORROW.toString());
        d.setScheduleRange("1");
        return d;
    }

    @Test
    void scheduledOrdersTakeTheSlotsAndWaitForPayment() {
        config(DOC, "NOS", "20.00", -1);
        String scheduleId = schedule(DOC, 3, 2);
        String patient = patient(ID_CARD);
        // Clears the recorded HTTP calls so that get(0) on /im/session/create below is the call
        // made by this order and not by an earlier test.
        standIn.clearCalls();

        BaseResponse<OrderCreateResponseDTO> res = orderService.createOrder(scheduled(patient, scheduleId));

        assertEquals("1", res.getCode(), res.getMsg());
        OrderCreateResponseDTO out = res.getData();
        // compareTo ignores scale, so an amount of 20.0 or 20.00 both pass, where
        // BigDecimal.equals would fail on a scale difference.
        assertEquals(0, new BigDecimal("20.00").compareTo(out.getPayAmount()));
        assertEquals("20.00", out.getOwnCost());
        assertEquals("在线复诊", out.getServiceName());
        assertEquals("09:00", out.getScheduleStartTime());
        Map<String, Object> order = row("select * from inquiry_order where x_id=?", out.getOrderId());
        assertEquals(patient, order.get("patient_id"));
        assertEquals(0, order.get("status"));
        assertEquals(scheduleId, order.get("schedule_id"));
        assertEquals(out.getOrderSeq(), order.get("order_seq"));
        Map<String, Object> adm = row("select * from inquiry_admission where order_id=?", out.getOrderId());
        assertEquals(0, adm.get("status"));
        // The test expects the admission's current_num to be 10 for the first order on this
        // schedule.
        assertEquals(10, adm.get("current_num"));
        // Each accepted order takes one place: 1 is left after the first order, 0 after the
        // second.
        assertEquals(1, places(scheduleId));
        // The order id must appear in the queue read with 1800 exactly once, with task type 1; the
        // free order below is read with 86400 and expects type 2.
        assertEquals(Collections.singletonList(1), queuedTasks(1800, out.getOrderId()));
        assertTrue(standIn.calls("/im/session/create").get(0).getString("body").contains(out.getOrderId()));

        BaseResponse<OrderCreateResponseDTO> second = orderService.createOrder(scheduled(patient(ID_CARD_2), scheduleId));
        assertEquals("1", second.getCode(), second.getMsg());
        assertEquals(0, places(scheduleId));
        // The third order on the full schedule must be refused with the daily-limit message, and
        // the place count must stay at 0 rather than go negative.
        BaseResponse<OrderCreateResponseDTO> third = orderService.createOrder(scheduled(patient(ID_CARD), scheduleId));
        assertEquals("医生当日服务已达上限", third.getMsg());
        assertEquals(0, places(scheduleId));
    }

    @Test
    void freeOrderWithoutScheduleIsPaidAndWaitsForTheDoctor() {
        // Price "0" with service code HOS is the free case: the order row is written with status 1
        // and pay method NOPAY without any payment step.
        config(DOC, "HOS", "0", -1);
        String patient = patient(ID_CARD);

        OrderCreateDTO d = dto(patient, DOC, 1);
        // Overrides the generated app code with GNYFY, the same code GnHisManagerServiceTest uses
        // for its follow-up orders.
        d.setAppCode("GNYFY");
        BaseResponse<OrderCreateResponseDTO> res = orderService.createOrder(d);

        assertEquals("1", res.getCode(), res.getMsg());
        Map<String, Object> order = row("select * from inquiry_order where x_id=?", res.getData().getOrderId());
        assertEquals(1, order.get("status"));
        assertEquals("NOPAY", order.get("pay_method"));
        Map<String, Object> adm = row("select * from inquiry_admission where order_id=?", res.getData().getOrderId());
        assertEquals(1, adm.get("status"));
        // A free order is expected to have an admission end_time set as soon as it is created.
        assertTrue(adm.get("end_time") != null);
        assertEquals(Collections.singletonList(2), queuedTasks(86400, res.getData().getOrderId()));
    }

    @Test
    void refusesWhatTheDoctorsServiceCannotTake() {
        String patient = patient(ID_CARD);
        // Removing DOC_OFF's NOS config makes the service lookup fail, so createOrder answers with
        // the lookup-failure message and no order is written.
        jdbcTemplate.update("delete from inquiry_service_config where doctor_id=? and service_code='NOS'", DOC_OFF);
        assertEquals("获取医生在线问诊服务信息失败", orderService.createOrder(dto(patient, DOC_OFF, 3)).getMsg());

        // With 0 as the last config argument, even an unscheduled type 1 order is refused with the
        // same daily-limit message as a full schedule.
        config(DOC, "HOS", "10.00", 0);
        assertEquals("医生当日服务已达上限", orderService.createOrder(dto(patient, DOC, 1)).getMsg());

        config(DOC, "NOS", "10.00", -1);
        // A schedule date without a schedule id must be refused with the empty-schedule message.
        OrderCreateDTO noId = dto(patient, DOC, 3);
        noId.setScheduleDate(TOMORROW.toString());
        assertEquals("排班信息不能为空", orderService.createOrder(noId).getMsg());

        OrderCreateDTO unknownDept = dto(patient, DOC, 3);
        unknownDept.setDeptId("299");
        // The department 299 is set both on the request and on the config row, so the config and
        // request match and the failure comes from the doctor-service call, giving its own error
        // message.
        jdbcTemplate.update("update inquiry_service_config set dept_id=299 where doctor_id=? and service_code='NOS'", DOC);
        assertEquals("医生服务调用出错", orderService.createOrder(unknownDept).getMsg());
        // None of the four refused attempts may leave an inquiry_order row for this patient.
        assertEquals(0, (int) jdbcTemplate.queryForObject("select count(*) from inquiry_order where patient_id=?", Integer.class, patient));
    }
}
