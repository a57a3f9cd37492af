/*
 * Calls DoctorAdmissonService on rows built for each test, then checks database columns, the IM
 * messages and pushes recorded by standIn, and the delayed tasks waiting in RabbitMQ. admission()
 * inserts a paid order and its admission with a creation time set back by minutesAgo, so listing
 * tests control the order, and lets a test add or override admission columns. Effects of taking an
 * admission arrive asynchronously, so those tests poll with waitFor before asserting; ending an
 * admission and writing an opinion are checked at once. Listing tests use a doctor id of their own
 * so rows of other tests do not count.
 */
package com.tormeria.onlineoutpatient.core.admission;

import com.tormeria.framework.page.PageResult;
import com.tormeria.onlineoutpatient.core.service.doctor.DoctorAdmissonService;
import com.tormeria.onlineoutpatient.core.vo.AddDoctorMedicalOpinionReqVo;
import com.tormeria.onlineoutpatient.core.vo.DoctorAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoRes;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** DoctorAdmissionServiceImpl: taking, ending and listing admissions, and the doctor's medical opinion. */
class DoctorAdmissionServiceTest extends AdmissionTestSupport {

    @Autowired
    private DoctorAdmissonService service;

    /** A paid GNYFY order and its admission by doctor 3001; created at minutesAgo; extra admission columns. */
    private String admission(String doctorId, String patientId, int status, int minutesAgo, Object... extra) {
        // Both ids get a nanoTime suffix, so each call makes a new order and admission that no
        // other test touches.
        String admId = uid("T9A-");
        String orderId = uid("T9O-");
        // Rounded down to a whole second and moved back minutesAgo minutes, e.g. minutesAgo 3
        // gives a time 180000 ms earlier; 60_000L keeps the product in long arithmetic.
        Timestamp created = new Timestamp(System.currentTimeMillis() / 1000 * 1000 - minutesAgo * 60_000L);
        insert("inquiry_order", "x_id", orderId, "x_create_time", created, "app_code", "GNYFY", "hospital_id", "1001",
                "organ_id", "1001", "doctor_id", doctorId, "patient_id", patientId, "serv_type", 1, "status", 1);
        Object[] kv = {"x_id", admId, "x_create_time", created, "order_id", orderId, "organ_id", "1001", "patient_id", patientId,
                "doctor_id", doctorId, "doctor_name", "张明", "serv_type", 1, "status", status};
        // The extra pairs go after the defaults, and insert lets a later pair win, so extra can
        // replace a default such as status as well as add columns.
        Object[] all = Arrays.copyOf(kv, kv.length + extra.length);
        System.arraycopy(extra, 0, all, kv.length, extra.length);
        insert("inquiry_admission", all);
        return admId;
    }

    private String patient() {
        String id = uid("T9P-");
        insert("patient", "x_id", id, "user_id", "U-" + id, "patient_name", "测试患者");
        return id;
    }

    private static DoctorAdmissionVoReq req(String admId) {
        DoctorAdmissionVoReq r = new DoctorAdmissionVoReq();
        r.setAdmId(admId);
        return r;
    }

    @Test
    void doctorTakesWaitingAdmission() throws Exception {
        // Status 1 with serv_time 30: the admission waits to be taken and grants thirty minutes
        // once it is.
        String admId = admission("3001", patient(), 1, 0, "serv_time", 30);
        // The order id is read back because the delayed tasks carry the order id, not the
        // admission id.
        String orderId = (String) row("inquiry_admission", admId).get("order_id");

        service.doctorAdmission(req(admId));

        Map<String, Object> adm = row("inquiry_admission", admId);
        assertEquals(2, adm.get("status"));
        assertTrue(adm.get("reception_time") != null);
        // Thirty minutes of serv_time must show up as exactly 30 whole minutes between start_time
        // and end_time.
        long minutes = (((Timestamp) adm.get("end_time")).getTime() - ((Timestamp) adm.get("start_time")).getTime()) / 60_000;
        assertEquals(30, minutes);
        waitFor("IM messages of the acceptance", () -> imTypes(admId).contains("furthering>EHOS_PATIENT"));
        // Two doctorReceive messages, patient side first, then one furthering to the patient, in
        // exactly this order.
        assertEquals(Arrays.asList("doctorReceive>EHOS_PATIENT", "doctorReceive>EHOS_DOCTOR", "furthering>EHOS_PATIENT"), imTypes(admId));
        waitFor("wechat and app pushes", () -> callsWith("/push/wechat", admId) == 1 && callsWith("/push/android", admId) == 1);
        // type 6 reminder 10 minutes before the end, type 5 end at the end, the 3-minute reminder before it
        assertTrue(hasTask(queued(DELAY_QUEUE, 1190, 1200), 6, orderId));
        // Thirty minutes is 1800 s, so the end task waits about 1800 s, the ten-minute reminder
        // about 1200 s and the three-minute one about 1620 s; each window is ten seconds wide for
        // the time spent before the check.
        waitFor("end task", () -> hasTask(queued(DELAY_QUEUE, 1790, 1800), 5, orderId));
        // The inquiry.end.pre queue carries the admission id in quotes, not the order id used by
        // the type 5 and 6 tasks.
        assertTrue(queued("inquiry.end.pre", 1610, 1620).contains("\"" + admId + "\""));
    }

    @Test
    void secondAdmissionShortTimeAndOneAlreadyTaken() throws Exception {
        String patientId = patient();
        // serv_time 5 means an end task near 300 s, less than the ten minutes a type 6 reminder
        // needs.
        String shortAdm = admission("3001", patientId, 1, 0, "serv_time", 5);
        String shortOrder = (String) row("inquiry_admission", shortAdm).get("order_id");
        service.doctorAdmission(req(shortAdm));
        assertEquals(2, row("inquiry_admission", shortAdm).get("status"));
        waitFor("end task", () -> hasTask(queued(DELAY_QUEUE, 290, 300), 5, shortOrder));
        // under 10 minutes left: no type 6 reminder, queued or sent
        waitFor("IM messages", () -> imTypes(shortAdm).contains("furthering>EHOS_PATIENT"));
        assertFalse(imTypes(shortAdm).stream().anyMatch(t -> t.startsWith("tenMinutesBeforeEnd")));

        // Taken ten minutes ago (600000 ms) and ending thirty minutes after that (1800000 ms); the
        // asserts below show taking it again leaves both times as they were.
        Timestamp taken = new Timestamp(System.currentTimeMillis() / 1000 * 1000 - 600_000);
        Timestamp end = new Timestamp(taken.getTime() + 1_800_000);
        String takenAdm = admission("3001", patientId, 2, 0, "serv_time", 30, "reception_time", taken, "end_time", end);
        service.doctorAdmission(req(takenAdm));
        Map<String, Object> adm = row("inquiry_admission", takenAdm);
        assertEquals(2, adm.get("status"));
        assertEquals(taken, adm.get("reception_time"));
        assertEquals(end, adm.get("end_time"));
        // the follow-ups run whatever the status was
        waitFor("IM messages again", () -> imTypes(takenAdm).contains("furthering>EHOS_PATIENT"));

        // An admission id with no row: after a 300 ms pause no call recorded under "/" may carry
        // that id.
        String missing = uid("T9-missing-");
        service.doctorAdmission(req(missing));
        Thread.sleep(300);
        assertEquals(0, callsWith("/", missing));
    }

    @Test
    void doctorEndsAdmission() {
        // Status 2 moves to 3; the IM messages are asserted without waitFor, so ending sends them
        // before the call returns.
        String admId = admission("3001", patient(), 2, 0);
        service.endDoctorAdmission(req(admId));
        assertEquals(3, row("inquiry_admission", admId).get("status"));
        assertEquals(Arrays.asList("doctorEnd>EHOS_PATIENT", "doctorEnd>EHOS_DOCTOR"), imTypes(admId));
    }

    @Test
    void medicalOpinionIsWrittenOnce() {
        String admId = admission("3001", patient(), 2, 0);
        // No opinion at first; the first add returns null data and the second returns the stored
        // opinion instead of the new text.
        assertNull(service.getDoctorMedicalOpinion(req(admId)).getData().getMedicalOpinion());
        AddDoctorMedicalOpinionReqVo add = new AddDoctorMedicalOpinionReqVo();
        add.setAdmId(admId);
        add.setMedicalOpinion("多饮水，三日后复诊");
        assertNull(service.addDoctorMedicalOpinion(add).getData());
        // a second opinion leaves the first one and sends nothing
        add.setMedicalOpinion("改为一周后复诊");
        assertEquals("多饮水，三日后复诊", service.addDoctorMedicalOpinion(add).getData().getMedicalOpinion());
        assertEquals("多饮水，三日后复诊", service.getDoctorMedicalOpinion(req(admId)).getData().getMedicalOpinion());
        // Only one medicalOpinion message in total, so the refused second write sent none.
        assertEquals(Collections.singletonList("medicalOpinion>EHOS_PATIENT"), imTypes(admId));
    }

    @Test
    void endingBenefitPackageAdmissionNotifiesThePackage() {
        String pkg = uid("T9PKG-");
        // x_id and order_id both take the same generated value; the admission links to it through
        // package_id.
        insert("mobile_benefit_package", "x_id", pkg, "order_id", pkg, "product_id", "PROD-9", "user_id", "U9");
        String admId = admission("3001", patient(), 2, 0, "package_id", pkg);
        service.endDoctorAdmission(req(admId));
        // Exactly one notifyConsultData call names this admission, and some call carries status
        // "3", the status ending sets.
        assertEquals(1, callsWith("/mobile/notifyConsultData", admId));
        assertTrue(callsWith("/mobile/notifyConsultData", "\"status\":\"3\"") > 0);
    }

    @Test
    void webAdmissionsArePagedFinishedOnesByDefault() {
        String doctorId = uid("T9D-");
        String p = patient();
        // Created 1, 2 and 3 minutes ago with statuses 3, 5 and 4, plus an active status 2 created
        // now.
        String newest = admission(doctorId, p, 3, 1);
        String middle = admission(doctorId, p, 5, 2);
        String oldest = admission(doctorId, p, 4, 3);
        String active = admission(doctorId, p, 2, 0);
        GetDoctorWebAdmissionVoReq q = new GetDoctorWebAdmissionVoReq();
        q.setDoctorId(doctorId);
        q.setPageNum(1);
        q.setPageSize(2);
        PageResult<GetDoctorWebAdmissionVoRes> first = service.getDoctorWebAdmission(q);
        // The default listing counts three rows, leaving out status 2, and orders them newest
        // first, so pages of two give newest and middle, then oldest.
        assertEquals(3, first.getTotal());
        assertEquals(Arrays.asList(newest, middle), ids(first.getContent()));
        q.setPageNum(2);
        assertEquals(Collections.singletonList(oldest), ids(service.getDoctorWebAdmission(q).getContent()));
        q.setPageNum(1);
        // An explicit status 2 narrows the listing to the active admission alone.
        q.setStatus(2);
        PageResult<GetDoctorWebAdmissionVoRes> byStatus = service.getDoctorWebAdmission(q);
        assertEquals(1, byStatus.getTotal());
        assertEquals(Collections.singletonList(active), ids(byStatus.getContent()));
    }

    @Test
    void imPatientAdmissionsAddTheNewestPaidOneUnlessListed() {
        String doctorId = uid("T9D-");
        String p = patient();
        GetIMPatientAdmissionVoReq q = new GetIMPatientAdmissionVoReq();
        q.setDoctorId(doctorId);
        q.setPatientId(p);
        // A finished admission alone is listed; after an active one created 10 minutes ago it
        // comes first although older.
        String finished = admission(doctorId, p, 3, 5);
        assertEquals(Collections.singletonList(finished), imIds(service.getIMPatientAdmission(q)));
        String active = admission(doctorId, p, 2, 10);
        assertEquals(Arrays.asList(active, finished), imIds(service.getIMPatientAdmission(q)));
        String newestActive = admission(doctorId, p, 1, 1);
        // A newer status 1 admission comes first and the finished one is no longer in the list of
        // two.
        assertEquals(Arrays.asList(newestActive, active), imIds(service.getIMPatientAdmission(q)));
    }

    private static List<String> ids(List<GetDoctorWebAdmissionVoRes> rows) {
        return rows.stream().map(GetDoctorWebAdmissionVoRes::getAdmId).collect(Collectors.toList());
    }

    private static List<String> imIds(List<GetIMPatientAdmissionVoRes> rows) {
        return rows.stream().map(GetIMPatientAdmissionVoRes::getAdmId).collect(Collectors.toList());
    }
}
