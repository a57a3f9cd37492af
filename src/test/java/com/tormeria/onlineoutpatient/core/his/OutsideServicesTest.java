/*
 * Calls each outside-service client wired into the application and checks the values the local
 * server behind standIn answers with. Most checks pair a known id, which returns data, with an
 * unknown one, which returns an unsuccessful response, an empty list, null or an exception
 * depending on the client. Several expected values are the same ones GnHisManagerServiceTest
 * relies on, such as the HIS card and PMI for ID_CARD and the doctor code D3001. No database rows
 * are written, so the tests do not depend on one another.
 */
package com.tormeria.onlineoutpatient.core.his;

import com.doctor.basedata.api.vo.ServiceCheckReqVo;
import com.doctoruser.api.pojo.base.dto.FeignQueryDocAndTeamInfoDTO;
import com.doctoruser.api.pojo.base.dto.doctor.QueryPersonnelInfoReq;
import com.doctoruser.api.pojo.base.dto.verify.DocAllInfoDto;
import com.doctoruser.api.pojo.base.vo.DoctorAllInfoVo;
import com.doctoruser.api.pojo.dto.organization.QueryOrganDetailDTO;
import com.tormeria.card.client.PatientServiceClient;
import com.tormeria.card.common.CardServiceApi;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.card.common.vo.PatientInfoReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailQueryReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.health.management.common.vo.OnlineOutpatientUsageReqVo;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import com.tormeria.onlineoutpatient.core.common.constants.UrlConstants;
import com.tormeria.onlineoutpatient.core.service.client.DoctorInfofeignClient;
import com.tormeria.onlineoutpatient.core.service.client.DoctorUserEvaluationFeignClient;
import com.tormeria.onlineoutpatient.core.service.client.DoctorWorkingServiceClient;
import com.tormeria.onlineoutpatient.core.service.client.OrganDetailClient;
import com.tormeria.onlineoutpatient.core.service.client.PatientMedicalFeignClient;
import com.tormeria.onlineoutpatient.core.service.client.ServicepkgServiceOrderFeignClient;
import com.tormeria.onlineoutpatient.core.service.nczk.impl.ZkbgServiceImpl;
import com.tormeria.onlineoutpatient.core.service.remotecall.InternetHospitalDetailInfoService;
import com.tormeria.onlineoutpatient.core.utils.PushUtils;
import com.tormeria.onlineoutpatient.core.vo.PushConfigurationDetailVO;
import com.tormeria.sysinfocloudcommon.vo.medical.SavePatientDynamicMedicalReqVo;
import com.tormeria.usercenter.client.CardClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Collections;

import static com.tormeria.onlineoutpatient.core.his.GnHisManagerServiceTest.ID_CARD;
import static com.tormeria.onlineoutpatient.core.his.GnHisManagerServiceTest.cardReq;
import static com.tormeria.onlineoutpatient.core.his.GnHisManagerServiceTest.lastBody;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The card, patient, doctor, organ, evaluation, service-package, medical-record, internet-hospital, push and BG calls reach the stand-in. */
class OutsideServicesTest extends IntegrationTestBase {

    @Autowired
    private CardServiceApi cardServiceApi;
    @Autowired
    private PatientServiceClient patientServiceClient;
    @Autowired
    private CardClient cardClient;
    @Autowired
    private DoctorInfofeignClient doctorClient;
    @Autowired
    private DoctorWorkingServiceClient workingClient;
    @Autowired
    private DoctorUserEvaluationFeignClient evaluationClient;
    @Autowired
    private OrganDetailClient organClient;
    @Autowired
    private ServicepkgServiceOrderFeignClient servicepkgClient;
    @Autowired
    private PatientMedicalFeignClient medicalClient;
    @Autowired
    private InternetHospitalDetailInfoService internetHospital;
    @Autowired
    private PushUtils pushUtils;
    @Autowired
    private ZkbgServiceImpl zkbgService;

    @Test
    void cardAndPatient() {
        BaseResponse<CardDetailsInfoRespVO> byIdCard = cardServiceApi.getHisCardDetails(cardReq(ID_CARD));
        // These are the HIS card and PMI that GnHisManagerServiceTest expects in the lock and
        // record bodies for this id card.
        assertEquals("GN00001001", byIdCard.getData().getCardNo());
        assertEquals("HIS-PMI-1001", byIdCard.getData().getOrganPmi());
        assertEquals("P1002", cardServiceApi.getHisCardDetails(cardReq("GN00001002")).getData().getPatientId());
        // An unknown card gives an unsuccessful response with null data, and the request still
        // carries the card number as given.
        BaseResponse<CardDetailsInfoRespVO> missing = cardServiceApi.getHisCardDetails(cardReq("NO-SUCH-CARD"));
        assertFalse(missing.isSuccess());
        assertNull(missing.getData());
        assertEquals("NO-SUCH-CARD", lastBody("/card/getHisCardDetails").getString("cardNo"));

        PatientInfoReqVO patientReq = new PatientInfoReqVO();
        patientReq.setPatientId("P1002");
        assertEquals("韩梅", patientServiceClient.getPatientInfo(patientReq).getData().getName());
        CardDetailQueryReqVO cardReq = new CardDetailQueryReqVO();
        cardReq.setCardId("C1001");
        cardReq.setUserId("U1001");
        // The same card is returned for user U1001 but refused for U1002.
        assertEquals("电子健康卡", cardClient.getCardDetailForManage(cardReq).getData().getCardTypeName());
        cardReq.setUserId("U1002");
        assertFalse(cardClient.getCardDetailForManage(cardReq).isSuccess());
    }

    @Test
    void doctorOrganEvaluationAndInternetHospital() {
        QueryPersonnelInfoReq personnel = new QueryPersonnelInfoReq();
        personnel.setDoctorId("3001");
        // Each getter call repeats the remote query; the two calls must return the same dept.
        assertEquals(Long.valueOf(201), doctorClient.queryPersonnelInfo(personnel).getData().getDeptId());
        assertEquals("全科门诊", doctorClient.queryPersonnelInfo(personnel).getData().getDeptName());
        FeignQueryDocAndTeamInfoDTO batch = new FeignQueryDocAndTeamInfoDTO();
        DocAllInfoDto doc = new DocAllInfoDto();
        doc.setDoctorId("3002");
        batch.setDoctorDTOs(Collections.singletonList(doc));
        batch.setTeamIds(Collections.singletonList("9001"));
        // Doctors come first and teams after, so index 0 is doctor 3002 and index 1 is team 9001,
        // whose name is also read through getDoctorName.
        java.util.List<DoctorAllInfoVo> infos = doctorClient.feignQueryDocAndTeamInfo(batch).getData().getDoctorInfos();
        assertEquals("王芳", infos.get(0).getDoctorName());
        assertEquals("全科团队", infos.get(1).getDoctorName());
        assertEquals("主任医师", doctorClient.getDoctorInfo(3001L, "1001").getData().getTitleName());
        // The same doctor succeeds with the second argument 1001 and fails with 1002.
        assertFalse(doctorClient.getDoctorInfo(3001L, "1002").isSuccess());
        // D3001 is the code the insurance payment in GnHisManagerServiceTest must carry.
        assertEquals("D3001", internetHospital.getHisDeptAndDocCode("201", "3001").getDoctorCode());

        ServiceCheckReqVo check = new ServiceCheckReqVo();
        check.setDoctorId(3002L);
        check.setServiceCode("twzx");
        // Doctor 3002 is expected to offer twzx but not fzkf.
        assertTrue(workingClient.checkDoctorServiceByCode(check).getData());
        check.setServiceCode("fzkf");
        assertFalse(workingClient.checkDoctorServiceByCode(check).getData());

        assertEquals(Integer.valueOf(5), evaluationClient.getDoctorEvaluationMsg("", "zxzx", "ADM-EVAL-1", null).getData().get(0).getDoctorScore());
        // An unknown admission gives an empty list, not null.
        assertTrue(evaluationClient.getDoctorEvaluationMsg("", "zxzx", "ADM-NONE", null).getData().isEmpty());
        QueryOrganDetailDTO organ = new QueryOrganDetailDTO();
        organ.setOrganId(1002);
        assertEquals(Integer.valueOf(0), organClient.queryOrganDetail(organ).getData().getIsPublic());
        String url = "http://127.0.0.1:" + standIn.port() + "/internetHospital/getDetail";
        // The URL is passed in by the caller. Organ 1002 maps to app code HYT, and an unknown
        // organ gives null.
        assertEquals("HYT", internetHospital.getInternetHospitalInfo("1002", url).getAppCode());
        assertNull(internetHospital.getInternetHospitalInfo("9999", url));
    }

    @Test
    void servicePackageAndMedicalRecords() {
        OnlineOutpatientUsageReqVo pkg = new OnlineOutpatientUsageReqVo();
        pkg.setId(5001L);
        // The counter after increase must be exactly one above the value after decrease, so the
        // test does not depend on the starting count.
        int left = ((Number) servicepkgClient.decreaseFollowUpOutpatientUsage(pkg).getData()).intValue();
        assertEquals(left + 1, ((Number) servicepkgClient.increaseFollowUpOutpatientUsage(pkg).getData()).intValue());
        pkg.setId(5002L);
        assertFalse(servicepkgClient.decreaseOnlineOutpatientUsage(pkg).isSuccess());

        SavePatientDynamicMedicalReqVo save = new SavePatientDynamicMedicalReqVo();
        save.setPatientId("P1001");
        save.setDescription("头痛");
        save.setMedicalDetail("{\"主诉\":\"头痛\"}");
        // The id returned by insert is enough to read the record back with its description.
        String id = medicalClient.insertMedical(save).getData();
        assertEquals("头痛", internetHospital.getMedicalInfoById(id).getDescription());
        // The first field name is the key of the JSON in medicalDetail.
        assertEquals("主诉", internetHospital.getMedicalUserFills(3, save.getMedicalDetail(), "1001", "201").get(0).getName());
        assertNull(internetHospital.getMedicalInfoById("MR-NONE"));
    }

    @Test
    void pushConfigBgPharmacyAndSettings() {
        PushConfigurationDetailVO sms = pushUtils.getPushConfig("GNYFY", "sms", "doctor", "sms");
        assertEquals("SMS_DOC_001", sms.getDoctorCode());
        assertEquals("um-doc-ios", pushUtils.getPushConfig("GNYFY", "youmengPush", "doctor", "ios").getAppKey());
        // Checks the second lookup sent configKey=youmengPush in its query string.
        assertTrue(standIn.calls("/push/config").stream().anyMatch(c -> c.getString("query").contains("configKey=youmengPush")));

        assertEquals("阿莫西林胶囊", zkbgService.getDrugList("BG-ORDER-1").get(0).getDrugName());
        // An unknown BG order throws instead of returning null or an empty list.
        assertThrows(RuntimeException.class, () -> zkbgService.getDrugList("BG-NONE"));

        // The SMS URL constant must point at the local server's port under /sms/dysjpt while these
        // tests run.
        assertEquals("http://127.0.0.1:" + standIn.port() + "/sms/dysjpt", UrlConstants.DYSJPT_SMS_URL);
    }
}
