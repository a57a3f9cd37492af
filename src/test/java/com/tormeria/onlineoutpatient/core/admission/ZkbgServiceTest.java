/*
 * Drives ZkbgServiceImpl through BG pharmacy orders of organ ZK001: a medical record is saved for
 * a BG order id, createOrder turns it into an order and admission with an IM session, and refund
 * ends it. Orders are first registered with standIn over HTTP, and medical_admission_ref links the
 * BG id (unique_id) to the record, admission and pre_status. Before each test every ZK001 schedule
 * is closed and open admissions ended, so doctor selection sees only the schedules a test adds.
 * Picture storage by PatientMedicalPictureService is checked on its own at the end.
 */
package com.tormeria.onlineoutpatient.core.admission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.inform.IMMsgResultVO;
import com.tormeria.onlineoutpatient.core.exception.BusinessException;
import com.tormeria.onlineoutpatient.core.model.InquiryDrugstoreEntity;
import com.tormeria.onlineoutpatient.core.model.MedicalAdmissionRefEntity;
import com.tormeria.onlineoutpatient.core.service.PatientMedicalPictureService;
import com.tormeria.onlineoutpatient.core.service.nczk.impl.ZkbgServiceImpl;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.vo.DrugReqDto;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.OnlinePharmaceOrStoreResVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgCreateOrderReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgFindMedicalRecordVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgMedicalRecordReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgQueryImInfoReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgQueryImInfoResVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgRefundVo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** ZkbgServiceImpl (BG pharmacy orders of organ ZK001) and the medical-record pictures, against the BG stand-in. */
class ZkbgServiceTest extends AdmissionTestSupport {

    @Autowired
    private ZkbgServiceImpl service;
    @Autowired
    private PatientMedicalPictureService pictureService;

    /** Only this test's schedules and admissions of ZK001 count: those of earlier tests are closed. */
    @BeforeEach
    void onlyThisTestsSchedules() {
        // Schedules go to status 0 and admissions in status 1 or 2 to 3; without this, a doctor
        // left busy or scheduled by an earlier test would change which doctor is picked.
        jdbcTemplate.update("UPDATE schedule_record SET status = 0 WHERE organ_id = 'ZK001'");
        jdbcTemplate.update("UPDATE inquiry_admission SET status = 3 WHERE organ_id = 'ZK001' AND status IN (1, 2)");
    }

    private void schedule(String doctorId, String doctorName) {
        // Dated today and open from 00:00 to 24:00, so the schedule is valid whenever the test
        // runs; serv_type 3 with ten slots.
        insert("schedule_record", "organ_id", "ZK001", "dept_id", "201", "dept_name", "全科门诊", "doctor_id", doctorId,
                "doctor_name", doctorName, "serv_type", 3, "schedule_date", java.sql.Date.valueOf(java.time.LocalDate.now()),
                "start_time", "00:00", "end_time", "24:00", "available_count", 10, "status", 1);
    }

    /** Tells the BG stand-in of an order with two drugs of merchant/shop tagged by the order id. */
    private static String bgOrder() throws Exception {
        // Merchant and shop names end with the order id, so store_name in the ref and the
        // drugstore row can be traced back to this order.
        String orderId = uid("T9BG-");
        JSONArray drugs = new JSONArray();
        for (String name : new String[]{"阿莫西林胶囊", "布洛芬缓释胶囊"}) {
            drugs.add(new JSONObject().fluentPut("drugName", name).fluentPut("price", "12.50")
                    .fluentPut("drugMerchant", "药商" + orderId).fluentPut("drugShop", "药店" + orderId));
        }
        // Registers the order with standIn before any service call, since createOrder and the IM
        // info read its drugs from there.
        HttpKit.jsonPost("http://127.0.0.1:" + standIn.port() + "/bg/orders/add",
                new JSONObject().fluentPut("orderId", orderId).fluentPut("drugs", drugs).toJSONString());
        return orderId;
    }

    private ZkbgMedicalRecordReqVo record(String uniqueId, String patientId, String userId) {
        ZkbgMedicalRecordReqVo r = new ZkbgMedicalRecordReqVo();
        r.setUniqueId(uniqueId);
        r.setPatientId(patientId);
        r.setUserId(userId);
        r.setCardNo("ZK00001009");
        r.setRegDate("2024-05-01");
        r.setConditionDescription("反复咳嗽一周");
        r.setDiagnose("急性支气管炎");
        r.setIsOfflineRecord("1");
        r.setIsUsedDrug("0");
        // The empty middle entry is dropped: findMedicalRecord later returns only the two real
        // pictures.
        r.setUploadData(Arrays.asList("https://img.t9/1.png", "", "https://img.t9/2.png"));
        return r;
    }

    private static ZkbgCreateOrderReqVo order(String uniqueId) {
        ZkbgCreateOrderReqVo o = new ZkbgCreateOrderReqVo();
        o.setUniqueId(uniqueId);
        return o;
    }

    private String ref(String uniqueId, String column) {
        // queryForObject returns null for a NULL column but throws when no ref row has this
        // unique_id.
        return jdbcTemplate.queryForObject("SELECT " + column + " FROM medical_admission_ref WHERE unique_id = ?", String.class, uniqueId);
    }

    @Test
    void recordOrderImInfoAndRecordLookup() throws Exception {
        schedule("3001", "张明");
        String uniqueId = bgOrder();
        String userId = uid("T9U-");

        String cloud = "/cloud/sysinfocloud/patientDynamicMedical/insertMedical";
        // The call count before saving, so the new call is found at exactly this index afterwards.
        int cloudCalls = standIn.calls(cloud).size();
        BaseResponse<String> saved = service.insertMedicalRecord(record(uniqueId, "P1009", userId));
        assertTrue(saved.isSuccess());
        String recordId = saved.getData();
        assertEquals(recordId, ref(uniqueId, "medical_record_id"));
        Map<String, Object> rec = row("patient_medical_record", recordId);
        assertEquals("急性支气管炎", rec.get("tags"));
        // "1,0" joins isOfflineRecord "1" and isUsedDrug "0" in that order.
        assertEquals("1,0", rec.get("visite_msg"));
        // Saving the record writes the given userId onto patient P1009.
        assertEquals(userId, row("patient", "P1009").get("user_id"));
        List<JSONObject> cloudSent = standIn.calls(cloud);
        assertEquals(cloudCalls + 1, cloudSent.size());
        JSONObject sent = JSON.parseObject(cloudSent.get(cloudCalls).getString("body"));
        assertEquals("ZK001", sent.getString("hospitalId"));
        assertEquals("急性支气管炎", JSON.parseObject(sent.getString("medicalDetail")).getString("diagnose"));

        BaseResponse<String> created = service.createOrder(order(uniqueId));
        assertTrue(created.isSuccess(), created.getMsg());
        String admId = created.getData();
        Map<String, Object> adm = row("inquiry_admission", admId);
        // A BG order starts in status 2 at once, with sign "bg" and an NCZK order carrying
        // keep_order 1.
        assertEquals(2, adm.get("status"));
        assertEquals("bg", adm.get("sign"));
        Map<String, Object> ord = row("inquiry_order", (String) adm.get("order_id"));
        assertEquals("NCZK", ord.get("app_code"));
        assertEquals(userId, ord.get("patient_user_id"));
        assertEquals(1, ord.get("keep_order"));
        assertEquals(admId, ref(uniqueId, "admission_id"));
        // The ref gets the admission id, pre_status "0", the shop of the drugs and the two drugs
        // as a JSON array.
        assertEquals("0", ref(uniqueId, "pre_status"));
        assertEquals("药店" + uniqueId, ref(uniqueId, "store_name"));
        assertEquals(2, JSON.parseArray(ref(uniqueId, "drugs")).size());
        // The drugstore row for this shop gets the admission id as its store_code.
        assertEquals(admId, jdbcTemplate.queryForObject("SELECT store_code FROM inquiry_drugstore WHERE store_name = ?",
                String.class, "药店" + uniqueId));
        assertEquals(1, callsWith("/im/session/create", admId));
        // Card and drug messages, each to the patient first and then the doctor.
        assertEquals(Arrays.asList("zkbgCard>EHOS_PATIENT", "zkbgCard>EHOS_DOCTOR", "zkbgDrugs>EHOS_PATIENT", "zkbgDrugs>EHOS_DOCTOR"),
                imTypes(admId));
        assertEquals(1, callsWith("/goeasy/publish", admId));
        // A type 7 task on the order with a TTL between 43140 and 43200 s, i.e. twelve hours
        // (43200 s) less up to a minute.
        assertTrue(hasTask(peek(Arrays.asList(DELAY_QUEUE + ".ttl.43140", DELAY_QUEUE + ".ttl.43200")), 7, (String) ord.get("x_id")));

        // the same BG order again: the admission it already has
        assertEquals(admId, service.createOrder(order(uniqueId)).getData());
        // Two createOrder calls, still one order with deal_seq equal to the BG id.
        assertEquals(1, (int) jdbcTemplate.queryForObject("SELECT COUNT(*) FROM inquiry_order WHERE deal_seq = ?", Integer.class, uniqueId));

        ZkbgQueryImInfoReqVo q = new ZkbgQueryImInfoReqVo();
        q.setAdmId(admId);
        q.setPageNum(1);
        q.setPageSize(20);
        ZkbgQueryImInfoResVo im = service.queryImInfo(q).getData();
        assertEquals("张明", im.getDoctorName());
        assertEquals("https://img.standin.local/3001.png", im.getDoctorPortrait());
        assertEquals("赵兰", im.getPatientName());
        assertEquals("女", im.getPatientSex());
        // The drug summary names the first drug and counts both.
        assertEquals("包含【 阿莫西林胶囊】等2种药品", im.getDrugs());
        assertEquals("doc_3001", im.getDocImAccount());
        assertEquals("pat_" + userId, im.getPatImAccount());
        // The four messages sent on creation come back, each as text content from "system" with a
        // send time.
        assertEquals(4, im.getIMMsgVo().size());
        for (IMMsgResultVO msg : im.getIMMsgVo()) {
            assertTrue(msg.getContent().contains("\"text\""), msg.getContent());
            assertEquals("system", msg.getFromUserId());
            assertNotNull(msg.getSendTime());
        }

        ZkbgFindMedicalRecordVo find = new ZkbgFindMedicalRecordVo();
        find.setUniqueId(uniqueId);
        ZkbgMedicalRecordReqVo found = service.findMedicalRecord(find).getData();
        assertEquals("反复咳嗽一周", found.getConditionDescription());
        // The empty picture saved earlier is not returned.
        assertEquals(Arrays.asList("https://img.t9/1.png", "https://img.t9/2.png"), found.getUploadData());
        assertEquals("赵兰", found.getPatientName());
        assertEquals(userId, found.getUserId());
        find.setUniqueId("T9-unknown");
        // An unknown BG id gives null data, and the list lookup returns rows only for known ids.
        assertNull(service.findMedicalRecord(find).getData());
        List<MedicalAdmissionRefEntity> list = service.findMedicalRecordList(Arrays.asList(uniqueId, "T9-unknown")).getData();
        assertEquals(Collections.singletonList(recordId), list.stream().map(MedicalAdmissionRefEntity::getMedicalRecordId).collect(Collectors.toList()));
    }

    @Test
    void failedImSessionLeavesNoAdmissionAndARetryCreatesIt() throws Exception {
        schedule("3001", "张明");
        String uniqueId = bgOrder();
        service.insertMedicalRecord(record(uniqueId, "P1009", uid("T9U-")));
        // IM session creation answers with code '0' and a message until the finally block clears
        // the override with null, so later tests get the normal answer.
        standIn.answer("/im/session/create", b -> JSON.parseObject("{'code':'0','msg':'IM服务繁忙'}"));
        try {
            assertEquals("IM服务繁忙", service.createOrder(order(uniqueId)).getMsg());
        } finally {
            standIn.answer("/im/session/create", null);
        }
        // The failed attempt left no admission on the ref, and the retry creates one with one IM
        // session and still one order.
        assertNull(ref(uniqueId, "admission_id"));
        String admId = service.createOrder(order(uniqueId)).getData();
        assertEquals(1, callsWith("/im/session/create", admId));
        assertEquals(1, (int) jdbcTemplate.queryForObject("SELECT COUNT(*) FROM inquiry_order WHERE deal_seq = ?", Integer.class, uniqueId));
    }

    @Test
    void imInfoOfAnOrderWithoutDrugs() throws Exception {
        schedule("3001", "张明");
        // Registered with an empty drug array, so getDrugs comes back null rather than an empty
        // summary.
        String uniqueId = uid("T9BG-");
        HttpKit.jsonPost("http://127.0.0.1:" + standIn.port() + "/bg/orders/add",
                new JSONObject().fluentPut("orderId", uniqueId).fluentPut("drugs", new JSONArray()).toJSONString());
        service.insertMedicalRecord(record(uniqueId, "P1009", uid("T9U-")));
        ZkbgQueryImInfoReqVo q = new ZkbgQueryImInfoReqVo();
        q.setAdmId(service.createOrder(order(uniqueId)).getData());
        q.setPageNum(1);
        q.setPageSize(20);
        ZkbgQueryImInfoResVo im = service.queryImInfo(q).getData();
        assertEquals("张明", im.getDoctorName());
        assertNull(im.getDrugs());
    }

    @Test
    void secondOrderGoesToAnotherDoctorAndScheduleChecks() throws Exception {
        ZkbgCreateOrderReqVo none = order("T9-unknown");
        // With no ZK001 schedule the search fails; with one it succeeds, yet createOrder still
        // needs a saved record.
        assertEquals("当前没有可问诊的排班医生", service.findScheduleDoctor(none).getMsg());
        schedule("3001", "张明");
        assertTrue(service.findScheduleDoctor(none).isSuccess());
        assertEquals("未填写病历", service.createOrder(none).getMsg());

        String userId = uid("T9U-");
        String first = bgOrder();
        service.insertMedicalRecord(record(first, "P1009", userId));
        String firstAdm = service.createOrder(order(first)).getData();
        String second = bgOrder();
        service.insertMedicalRecord(record(second, "P1009", userId));
        // 3001 already has this patient's open admission
        assertEquals("您当前有订单在咨询中,暂时无法提交新的问诊申请", service.findScheduleDoctor(order(second)).getMsg());
        // With only doctor 3001 scheduled, and busy with this patient, createOrder finds no
        // doctor; once 3002 is scheduled the second order goes there.
        assertEquals("当前无排班医生", service.createOrder(order(second)).getMsg());
        schedule("3002", "王芳");
        String secondAdm = service.createOrder(order(second)).getData();
        assertEquals("3002", row("inquiry_admission", secondAdm).get("doctor_id"));
        assertEquals("3001", row("inquiry_admission", firstAdm).get("doctor_id"));

        // a new record for the same BG order replaces the linked one; an unknown patient is refused
        String again = service.insertMedicalRecord(record(first, "P1009", userId)).getData();
        // The second save for the first BG id links the new record id in the ref.
        assertEquals(again, ref(first, "medical_record_id"));
        // A patient id with no row is refused with a message.
        assertEquals("获取患者信息失败", service.insertMedicalRecord(record(uid("T9BG-"), "T9-no-patient", userId)).getMsg());
    }

    @Test
    void fastBuyOrderRefusedMarksTheRefOnly() throws Exception {
        schedule("3001", "张明");
        String uniqueId = bgOrder();
        service.insertMedicalRecord(record(uniqueId, "P1009", uid("T9U-")));
        String admId = service.createOrder(order(uniqueId)).getData();

        // Status "2" on a createOrder admission: the admission ends in 3 with its remark and the
        // ref's pre_status becomes "2".
        assertEquals("拒绝开方成功", service.refund(refundVo(admId, "2")).getData());

        Map<String, Object> adm = row("inquiry_admission", admId);
        assertEquals(3, adm.get("status"));
        assertEquals("极速购药订单不合理结束", adm.get("x_remark"));
        assertEquals("2", ref(uniqueId, "pre_status"));
        // One WeChat push and no BG refund call: this order is only marked, not refunded at BG.
        assertEquals(1, callsWith("/push/wechat", admId));
        assertEquals(0, callsWith("/bg/orders/refund", uniqueId));
    }

    @Test
    void supplyOrderRefusedIsRefundedAtBg() throws Exception {
        // keep_order 0 here, so refusing the order refunds it at BG and sends one drug card
        // message to the patient.
        String refused = supplyAdmission();
        assertTrue(service.refund(refundVo(refused, "2")).isSuccess());
        Map<String, Object> adm = row("inquiry_admission", refused);
        assertEquals(3, adm.get("status"));
        assertEquals("保供订单不合理结束", adm.get("x_remark"));
        assertEquals(Collections.singletonList("zkbgDrugCard>EHOS_PATIENT"), imTypes(refused));
        String bgId = (String) jdbcTemplate.queryForObject("SELECT unique_id FROM medical_admission_ref WHERE admission_id = ?", String.class, refused);
        assertEquals(1, callsWith("/bg/orders/refund", bgId));
        // the BG order is refunded now: a second refund, like one of an unknown order, is refused
        assertThrows(BusinessException.class, () -> service.refund(bgId));
        assertThrows(BusinessException.class, () -> service.refund("T9-unknown-bg-order"));

        // Status "1" ends the admission with a different remark and sends a message containing
        // "待出货".
        String accepted = supplyAdmission();
        assertTrue(service.refund(refundVo(accepted, "1")).isSuccess());
        assertEquals("保供订单合理结束", row("inquiry_admission", accepted).get("x_remark"));
        assertTrue(callsWith("/im/message/send", "待出货") > 0);
        // An unknown admission gives a message in the result, while an unknown BG id in
        // refund(String) throws.
        assertEquals("订单不存在", service.refund(refundVo("T9-no-such-admission", "1")).getMsg());
    }

    @Test
    void drugListsOfKnownAndUnknownOrders() {
        // "BG-ORDER-1" is an order standIn already knows, with two drugs; an unknown id throws.
        List<DrugReqDto> drugs = service.getDrugList("BG-ORDER-1");
        assertEquals(Arrays.asList("阿莫西林胶囊", "布洛芬缓释胶囊"), drugs.stream().map(DrugReqDto::getDrugName).collect(Collectors.toList()));
        assertEquals("示范药店", drugs.get(0).getDrugShop());
        assertThrows(BusinessException.class, () -> service.getDrugList("T9-unknown-bg-order"));
    }

    @Test
    void pharmaciesAndTheirStores() {
        String organ = uid("T9ORG-");
        // Stores S1 and S2 belong to companies C1 and C2 that share one company name; S3 belongs
        // to C3 under another name.
        insert("inquiry_drugstore", "x_id", uid("T9S-"), "organ_id", organ, "pharmaceutical_company_id", "C1",
                "pharmaceutical_company_name", "甲药商", "store_code", "S1", "store_name", "甲一店");
        insert("inquiry_drugstore", "x_id", uid("T9S-"), "organ_id", organ, "pharmaceutical_company_id", "C2",
                "pharmaceutical_company_name", "甲药商", "store_code", "S2", "store_name", "甲二店");
        insert("inquiry_drugstore", "x_id", uid("T9S-"), "organ_id", organ, "pharmaceutical_company_id", "C3",
                "pharmaceutical_company_name", "乙药商", "store_code", "S3", "store_name", "乙一店");
        OnlinePharmaceOrStoreResVo q = new OnlinePharmaceOrStoreResVo();
        q.setOrganId(organ);
        List<InquiryDrugstoreEntity> companies = service.getOnlinePharmaceInfo(q).getData();
        // Expected C1 and C3, one company per name; sorted before comparing since row order is not
        // asserted.
        assertEquals(Arrays.asList("C1", "C3"), companies.stream().map(InquiryDrugstoreEntity::getPharmaceuticalCompanyId)
                .sorted().collect(Collectors.toList()));
        q.setPharmaceuticalCompanyId("C2");
        // C2 yields both S1 and S2, the stores filed under its company name.
        assertEquals(Arrays.asList("S1", "S2"), service.getOnlineStoreInfo(q).getData().stream()
                .map(InquiryDrugstoreEntity::getStoreCode).sorted().collect(Collectors.toList()));
    }

    @Test
    void picturesKeepTheirOrderAndBlankOnesAreSkipped() {
        String recordId = uid("T9R-");
        // The blank " " entry is skipped and the others keep their order by sort.
        assertTrue(pictureService.insertPatientMedicalPicture(Arrays.asList("https://img.t9/a.png", " ", "https://img.t9/b.png"), recordId));
        assertEquals(Arrays.asList("https://img.t9/a.png", "https://img.t9/b.png"), jdbcTemplate.queryForList(
                "SELECT picture_url FROM patient_medical_picture WHERE medical_record_id = ? ORDER BY sort", String.class, recordId));
        // A list with only an empty url, or a blank record id, returns false.
        assertFalse(pictureService.insertPatientMedicalPicture(Collections.singletonList(""), recordId));
        assertFalse(pictureService.insertPatientMedicalPicture(Collections.singletonList("https://img.t9/c.png"), " "));
    }

    /** An in-consultation ZK001 admission whose order is not a fast-buy one, linked to a BG order the stand-in knows. */
    private String supplyAdmission() throws Exception {
        // An NCZK order with keep_order 0, an admission in status 2 with sign "bg", and a ref with
        // pre_status "0", all tied to a new BG order.
        String bgId = bgOrder();
        String admId = uid("T9A-");
        String orderId = uid("T9O-");
        insert("patient", "x_id", "P-" + admId, "user_id", "U-" + admId, "patient_name", "保供患者");
        insert("inquiry_order", "x_id", orderId, "app_code", "NCZK", "organ_id", "ZK001", "patient_id", "P-" + admId,
                "doctor_id", "3001", "status", 1, "keep_order", 0, "deal_seq", bgId);
        insert("inquiry_admission", "x_id", admId, "order_id", orderId, "organ_id", "ZK001", "patient_id", "P-" + admId,
                "doctor_id", "3001", "doctor_name", "张明", "serv_type", 3, "status", 2, "sign", "bg");
        insert("medical_admission_ref", "x_id", uid("T9F-"), "unique_id", bgId, "admission_id", admId, "pre_status", "0");
        return admId;
    }

    private static ZkbgRefundVo refundVo(String admId, String status) {
        ZkbgRefundVo v = new ZkbgRefundVo();
        v.setAdmId(admId);
        v.setStatus(status);
        return v;
    }
}
