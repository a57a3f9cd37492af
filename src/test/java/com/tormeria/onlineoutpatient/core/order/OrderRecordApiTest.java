package com.tormeria.onlineoutpatient.core.order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.utils.gateway.RouteEnum;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Medical records (online ones in the stand-in's record service, offline ones in its HIS) and card numbers. */
class OrderRecordApiTest extends OrderApiTestSupport {

    /** A record in the stand-in's medical-record service; its update time is now. */
    private String record(String detail) {
        // The detail is encoded as a JSON string so it is sent as one quoted value: {"主诉":"头痛"}
        // travels as "{\"主诉\":\"头痛\"}". The answer's data is the new record id.
        return standInPost("/cloud/sysinfocloud/patientDynamicMedical/insertMedical", "{\"servType\":3,\"hospitalId\":\"1001\","
                + "\"deptId\":\"201\",\"description\":\"发热\",\"tags\":\"呼吸\",\"medicalDetail\":" + JSONObject.toJSONString(detail) + "}")
                .getString("data");
    }

    /** Two finished admissions of the test's patient with doctor 3001: A1 (online consultation) ended before A2 (follow-up). */
    private void twoFinished(String record1, String record2) {
        patient();
        order(id + "-O1", "2026-01-05 09:00:00");
        order(id + "-O2", "2026-01-06 09:00:00", "serv_type", 3);
        // A1 is an online consultation with admission status 3, updated on the 5th. A2 is a
        // follow-up with status 4, updated on the 6th, with an opinion and a start time. A null
        // record id leaves medical_record_id empty.
        adm(id + "-A1", id + "-O1", 3, "medical_record_id", record1, "x_update_time", "2026-01-05 09:30:00");
        adm(id + "-A2", id + "-O2", 4, "serv_type", 3, "medical_record_id", record2, "x_update_time", "2026-01-06 09:30:00",
                "medical_opinion", "多喝水", "start_time", "2026-01-06 09:05:00");
    }

    @Test
    void getDoctorMedicalRecordsListsTheFinishedAdmissionsLatestFirst() {
        // Both records are created before the admissions that point to them. The second record's
        // two keys become medicalUserFillsList in the same order.
        twoFinished(record("{\"主诉\":\"头痛\"}"), record("{\"主诉\":\"发热\",\"体温\":\"38.5\"}"));
        JSONArray list = post("/order/getDoctorMedicalRecords", "{\"doctorId\":\"3001\",\"patientId\":\"" + pid + "\"}").getJSONArray("data");
        assertEquals(Arrays.asList(id + "-A2", id + "-A1"), pluck(list, "admId"));
        assertEquals(Arrays.asList("主诉", "体温"), pluck(list.getJSONObject(0).getJSONArray("medicalUserFillsList"), "name"));
    }

    @Test
    void getDoctorMedicalRecordsInfoReadsAdmissionOrderAndRecord() {
        // A1 gets no record because only A2 is read here.
        twoFinished(null, record("{\"主诉\":\"发热\"}"));
        JSONObject d = post("/order/getDoctorMedicalRecordsInfo", "{\"admId\":\"" + id + "-A2\"}").getJSONObject("data");
        assertEquals(id + "-O2", d.getString("orderId"));
        assertEquals("多喝水", d.getString("medicalOpinion"));
        assertEquals("全科门诊", d.getString("deptName"));
        assertEquals("发热", d.getJSONArray("medicalUserFills").getJSONObject(0).getString("value"));
        // For an unknown admission, the message ends with the id that was asked for.
        assertEquals("查询就诊记录失败,就诊id为" + id + "-none",
                post("/order/getDoctorMedicalRecordsInfo", "{\"admId\":\"" + id + "-none\"}").getString("msg"));
    }

    @Test
    void getMedicalRecordListListsThePatientsRecordsLatestUpdatedFirst() {
        // MR-1001 of the stand-in's data file was last updated in 2024, the new record now
        twoFinished("MR-1001", record("{\"主诉\":\"发热\"}"));
        JSONArray list = post("/order/getMedicalRecordList", "{\"patientId\":\"" + pid + "\"}").getJSONArray("data");
        assertEquals(Arrays.asList(id + "-A2", id + "-A1"), pluck(list, "admId"));
        // The service type of each order gives the label: 3 reads 在线复诊 and 1 reads 在线咨询.
        assertEquals(Arrays.asList("在线复诊", "在线咨询"), pluck(list, "servTypeDesc"));
        assertEquals("咳嗽三天", list.getJSONObject(1).getString("description"));
    }

    @Test
    void getMedicalRecordDetailReadsRecordAdmissionOrderAndPatient() {
        String rec = record("{\"主诉\":\"发热\"}");
        twoFinished(null, rec);
        JSONObject d = post("/order/getMedicalRecordDetail", "{\"medicalRecordId\":\"" + rec + "\"}").getJSONObject("data");
        assertEquals(id + "-A2", d.getString("admId"));
        assertEquals("李雷", d.getString("patientName"));
        assertEquals("男", d.getString("gender"));
        assertEquals("在线复诊", d.getString("servTypeDesc"));
        assertEquals("赣南示范医院", d.getString("hospitalName"));
        // The failure message ends with the record id that was asked for.
        assertEquals("根据病例id查询病例记录失败,病例id为" + id,
                post("/order/getMedicalRecordDetail", "{\"medicalRecordId\":\"" + id + "\"}").getString("msg"));
    }

    @Test
    void medicalRecordsToHTListsTheHisVisitsLatestFirstWithTheirDrugsAndReports() {
        patient();
        route("HYT", "http://127.0.0.1:" + standIn.port() + "/his/", RouteEnum.GET_PAY_RECORDS.getValue(), RouteEnum.REPORT_LISTS.getValue());
        // Locking a schedule slot and then registering it creates a new HIS visit for the
        // patient's card. The list must show that visit before the seeded visit HADM-1001-1.
        String appoint = standInPost("/his/appoint/lockOrder", "{\"body\":{\"scheduleCode\":\"SCH-00100101-AM\",\"cardNo\":\"GN00001001\"}}")
                .getJSONObject("body").getString("appointId");
        String hisAdm = standInPost("/his/appoint/registration", "{\"body\":{\"appointId\":\"" + appoint + "\"}}")
                .getJSONObject("body").getString("admId");
        // One merchant row points at the HIS. A second, under app plus -nohis, has an empty
        // his_url. The code app plus -none has no row at all, and each of the three gets its own
        // outcome at the end of the test.
        insert("inquiry_mch_code", map("x_id", id + "-M", "app_code", app, "hospital_id", "1001",
                "his_url", "http://127.0.0.1:" + standIn.port() + "/his"));
        insert("inquiry_mch_code", map("x_id", id + "-N", "app_code", app + "-nohis", "hospital_id", "1001", "his_url", ""));
        String q = "{\"patientId\":\"" + pid + "\",\"doctorId\":\"3001\",\"hospitalId\":\"1001\",\"appCode\":\"" + app;

        JSONArray visits = post("/order/medicalRecordsToHT", q + "\"}").getJSONArray("data");
        List<String> adms = pluck(visits, "admId");
        assertTrue(adms.indexOf(hisAdm) >= 0 && adms.indexOf(hisAdm) < adms.indexOf("HADM-1001-1"), adms.toString());
        // Checks that regToDate never rises from one entry to the next, by string comparison.
        for (int i = 1; i < visits.size(); i++) {
            assertTrue(visits.getJSONObject(i - 1).getString("regToDate").compareTo(visits.getJSONObject(i).getString("regToDate")) >= 0);
        }
        assertEquals("李雷", visits.getJSONObject(0).getString("name"));
        assertEquals("男", visits.getJSONObject(0).getString("sex"));
        JSONObject visit = visits.getJSONObject(adms.indexOf("HADM-1001-1"));
        assertEquals(Arrays.asList("阿莫西林胶囊", "布洛芬缓释胶囊"),
                pluck(visit.getJSONArray("prescriptionsVo").getJSONObject(0).getJSONArray("drugsList"), "drugName"));
        assertEquals(Arrays.asList("血常规", "胸部正位片"), pluck(visit.getJSONObject("reportRes").getJSONArray("reports"), "reportName"));
        assertEquals(0, post("/order/medicalRecordsToHT", q + "-nohis\"}").getJSONArray("data").size());
        assertEquals("请在数据库中配置改医院相关的mchCode和hisUrl", post("/order/medicalRecordsToHT", q + "-none\"}").getString("msg"));
    }

    @Test
    void getCardNoAndGetCardNoAndCardIdReadThePatientsCard() {
        patient();
        // The card number comes from the patient row. cardId C1001 is not set by this test.
        JSONObject card = post("/order/getCardNoAndCardId", "{\"patientId\":\"" + pid + "\"}").getJSONObject("data");
        assertEquals("GN00001001", card.getString("cardNo"));
        assertEquals("C1001", card.getString("cardId"));
        assertEquals("GN00001001", post("/order/getCardNo", "{\"patientId\":\"" + pid + "\"}").getJSONObject("data").getString("cardNo"));
        assertEquals("患者不存在", post("/order/getCardNo", "{\"patientId\":\"" + id + "-none\"}").getString("msg"));
        assertEquals("患者不存在", post("/order/getCardNoAndCardId", "{\"patientId\":\"" + id + "-none\"}").getString("msg"));
    }
}
