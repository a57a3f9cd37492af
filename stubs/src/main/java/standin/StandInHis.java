// Stand-in for the hospital's HIS front machine and HIS gateway: not the real thing, for local runs and tests.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HIS under /his/: the last path segment names the call, so the front end (/his/appoint/lockOrder ...) and the
 * gateway business codes (a his_business_url row pointing at /his/ plus a his_business_config such as preSettlement)
 * land on the same handlers. Requests are FrontRequest {transactionId, channel, body}; answers FrontResponse
 * {code "1"/"0", message, transactionId, body}. A registration keeps every number handed out for it
 * (appointId, lockQueueNo, clinicNo, admId ...) and its state: LOCKED, REGISTERED, SEEN, CANCELLED, RETURNED.
 */
class StandInHis {

    private static final String[] STATES = {"LOCKED", "REGISTERED", "SEEN", "CANCELLED", "RETURNED"};

    private final StandInServer s;
    private final Map<String, JSONObject> regs = new HashMap<>();
    private final List<JSONObject> all = new ArrayList<>();

    StandInHis(StandInServer s) {
        this.s = s;
    }

    Object answer(StandInServer.Req r) {
        String path = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject b = r.inner();
        String tx = r.body == null ? null : r.body.getString("transactionId");
        switch (name) {
            case "getSchedule":
                return front(tx, schedules(b.getString("locCode")));
            case "lockOrder":
                return lock(tx, b);
            case "proPayOrder": {
                JSONObject reg = reg(b.getString("timeArrangeNo"));
                if (reg == null || !"LOCKED".equals(reg.getString("status"))) {
                    return frontFail(tx, "未找到锁号记录：" + b.getString("timeArrangeNo"));
                }
                keep(reg, "clinicNo", s.next("CL"));
                reg.put("idCard", b.getString("cardNo"));
                return front(tx, pick(reg, "lockQueueNo:clinicNo", "appointId:appointId"));
            }
            case "registration": {
                JSONObject reg = reg(b.getString("appointId"));
                if (reg == null || !"LOCKED".equals(reg.getString("status"))) {
                    return frontFail(tx, reg == null ? "未找到挂号记录" : "挂号状态为" + reg.getString("status"));
                }
                reg.put("status", "REGISTERED");
                reg.put("flowNo", b.getString("flowNo"));
                reg.put("payChannel", b.getString("payChannel"));
                keep(reg, "admId", s.next("ADM"));
                return front(tx, pick(reg, "admId:admId"));
            }
            case "cancel":
                return release(tx, b.getString("appointId"), "LOCKED", "CANCELLED");
            case "return":
                return release(tx, b.getString("appointId"), "REGISTERED", "RETURNED");
            case "getAdmStatus": {
                JSONObject reg = reg(b.getString("clinicNo"));
                if (reg == null) {
                    return frontFail(tx, "未找到就诊记录：" + b.getString("clinicNo"));
                }
                JSONObject body = pick(reg, "status:status");
                body.put("medicalStatus", String.valueOf(java.util.Arrays.asList(STATES).indexOf(reg.getString("status"))));
                return front(tx, body);
            }
            case "addRecord": {
                JSONObject reg = reg(b.getString("clinicNo"));
                if (reg == null || !("REGISTERED".equals(reg.getString("status")) || "SEEN".equals(reg.getString("status")))) {
                    return frontFail(tx, "就诊记录不存在或未挂号：" + b.getString("clinicNo"));
                }
                reg.put("medicalRecord", b.get("medicalEntityVo"));
                reg.put("hisPatientId", b.getString("patientId"));
                return front(tx, StandInServer.obj("recordId", s.next("EMR")));
            }
            case "preSettlement":
                return hytRegister(tx, b, false);
            case "confirmRegister":
                return hytRegister(tx, b, true);
            case "payRegistration": {
                JSONObject reg = reg(b.getString("clino"));
                boolean good = reg != null && "LOCKED".equals(reg.getString("status"))
                        && String.valueOf(reg.getString("invoiceNo")).equals(b.getString("invoiceNo"));
                if (good) {
                    reg.put("status", "REGISTERED");
                    reg.put("transInfo", b.getString("transInfo"));
                    keep(reg, "admId", s.next("ADM"));
                }
                return front(tx, result(good));
            }
            case "returnRegister": {
                JSONObject reg = reg(b.getString("clinicCode"));
                boolean good = reg != null && "REGISTERED".equals(reg.getString("status"));
                if (good) {
                    reg.put("status", "RETURNED");
                    giveBack(reg);
                }
                return front(tx, result(good));
            }
            case "getAdmission": {
                JSONObject reg = reg(b.getString("clinicCode"));
                if (reg == null || !("REGISTERED".equals(reg.getString("status")) || "SEEN".equals(reg.getString("status")))) {
                    return frontFail(tx, "未找到可接诊的挂号：" + b.getString("clinicCode"));
                }
                reg.put("status", "1".equals(b.getString("ynSee")) ? "SEEN" : "REGISTERED");
                return front(tx, pick(reg, "status:status"));
            }
            case "getAppointRecord":
                return appointRecords(tx, b);
            case "getPayRecords": {
                JSONObject visit = visit(b.getString("admId"));
                if (visit == null) {
                    return frontFail(tx, "未找到就诊记录：" + b.getString("admId"));
                }
                JSONArray items = new JSONArray();
                JSONArray drugs = visit.getJSONArray("drugs");
                for (int i = 0; drugs != null && i < drugs.size(); i++) {
                    items.add(StandInServer.obj("arcmiDesc", drugs.getString(i)));
                }
                return front(tx, StandInServer.obj("getPayRecordDetailItemsResList", items));
            }
            case "getReport": {
                JSONObject visit = visit(b.getString("admId"));
                if (visit == null) {
                    return frontFail(tx, "未找到就诊记录：" + b.getString("admId"));
                }
                return front(tx, StandInServer.obj("reports", visit.get("reports") == null ? new JSONArray() : visit.get("reports")));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- registrations

    private JSONObject schedules(String locCode) {
        JSONArray items = new JSONArray();
        for (JSONObject sc : s.list("schedules")) {
            if (locCode == null || locCode.isEmpty() || locCode.equals(sc.getString("locCode"))) {
                items.add(sc);
            }
        }
        return StandInServer.obj("items", items);
    }

    private Object lock(String tx, JSONObject b) {
        JSONObject sc = s.find("schedules", "scheduleId", b.getString("scheduleCode"));
        if (sc == null) {
            return frontFail(tx, "号源不存在：" + b.getString("scheduleCode"));
        }
        if (sc.getIntValue("regAvailable") <= 0) {
            return frontFail(tx, "号源已约满");
        }
        JSONObject patient = s.patientByCard(b.getString("cardNo"));
        if (patient == null) {
            return frontFail(tx, "HIS未建档：" + b.getString("cardNo"));
        }
        sc.put("regAvailable", sc.getIntValue("regAvailable") - 1);
        JSONObject reg = newReg(patient, sc.getString("scheduleId"), b.getString("orderId"));
        reg.put("cardNo", b.getString("cardNo"));
        keep(reg, "appointId", s.next("AP"));
        keep(reg, "lockQueueNo", s.next("LQ"));
        return front(tx, pick(reg, "lockQueueNo:lockQueueNo", "appointId:appointId"));
    }

    /** preSettlement prices a registration; confirmRegister saves it (held like a lock until payRegistration). */
    private Object hytRegister(String tx, JSONObject b, boolean save) {
        JSONObject doctor = s.find("doctors", "hisDoctorCode", b.getString("doctCode"));
        if (doctor == null) {
            return frontFail(tx, "HIS无此医生：" + b.getString("doctCode"));
        }
        // A doctor row without regFee is priced at a fixed 20.00, not from a fee schedule.
        BigDecimal fee = new BigDecimal(doctor.getString("regFee") == null ? "20.00" : doctor.getString("regFee"));
        JSONObject info = b.getJSONObject("patientInfoVo");
        JSONObject patient = info == null ? null : s.patientByCard(info.getString("idCard"));
        JSONObject body = result(true);
        if (save) {
            JSONObject reg = newReg(patient, b.getString("schemaID"), b.getString("orderID"));
            keep(reg, "clinicCode", s.next("HC"));
            keep(reg, "invoiceNo", s.next("INV"));
            reg.put("doctorCode", b.getString("doctCode"));
            body.putAll(pick(reg, "clinicCode:clinicCode", "invoiceNo:invoiceNo"));
        } else {
            // Pricing is all self-paid: pubCost is fixed at 0.00 and ownCost and payCost both
            // equal the fee, whereas a real HIS pre-settlement splits off any insurance share.
            body.putAll(StandInServer.obj("clinicCode", s.next("PS"), "totCost", fee.toPlainString(), "ownCost", fee.toPlainString(),
                    "pubCost", "0.00", "payCost", fee.toPlainString()));
        }
        return front(tx, body);
    }

    private JSONObject newReg(JSONObject patient, String scheduleId, String orderId) {
        JSONObject reg = new JSONObject(true);
        reg.put("status", "LOCKED");
        reg.put("scheduleId", scheduleId);
        reg.put("orderId", orderId);
        reg.put("patientId", patient == null ? null : patient.getString("patientId"));
        reg.put("regDate", StandInServer.now("yyyy-MM-dd HH:mm:ss"));
        all.add(reg);
        return reg;
    }

    private Object release(String tx, String number, String from, String to) {
        JSONObject reg = reg(number);
        if (reg == null || !from.equals(reg.getString("status"))) {
            return frontFail(tx, reg == null ? "未找到挂号记录：" + number : "挂号状态为" + reg.getString("status"));
        }
        reg.put("status", to);
        giveBack(reg);
        return front(tx, pick(reg, "status:status"));
    }

    private void giveBack(JSONObject reg) {
        JSONObject sc = s.find("schedules", "scheduleId", reg.getString("scheduleId"));
        if (sc != null) {
            sc.put("regAvailable", sc.getIntValue("regAvailable") + 1);
        }
    }

    private Object appointRecords(String tx, JSONObject b) {
        JSONObject p = s.patientByCard(b.getString("idCard"));
        p = p == null ? s.patientByCard(b.getString("cardNo")) : p;
        if (p == null) {
            return frontFail(tx, "HIS未建档");
        }
        JSONArray out = new JSONArray();
        JSONArray visits = p.getJSONArray("hisVisits");
        for (int i = 0; visits != null && i < visits.size(); i++) {
            out.add(record(p, visits.getJSONObject(i)));
        }
        for (JSONObject reg : all) {
            if (p.getString("patientId").equals(reg.getString("patientId")) && reg.get("admId") != null
                    && ("REGISTERED".equals(reg.getString("status")) || "SEEN".equals(reg.getString("status")))) {
                out.add(record(p, reg));
            }
        }
        return front(tx, out);
    }

    private static JSONObject record(JSONObject p, JSONObject v) {
        return StandInServer.obj("admId", v.getString("admId"), "patientId", p.getString("hisPatientId"), "name", p.getString("name"),
                "regDate", v.getString("regDate"), "regToDate", v.getString("regToDate") == null ? v.getString("regDate") : v.getString("regToDate"));
    }

    private JSONObject visit(String admId) {
        for (JSONObject p : s.list("patients")) {
            JSONArray visits = p.getJSONArray("hisVisits");
            for (int i = 0; visits != null && i < visits.size(); i++) {
                if (visits.getJSONObject(i).getString("admId").equals(admId)) {
                    return visits.getJSONObject(i);
                }
            }
        }
        JSONObject reg = admId == null ? null : regs.get(admId);
        return reg != null && admId.equals(reg.getString("admId")) ? reg : null;
    }

    // ---------------------------------------------------------------- small helpers

    private JSONObject reg(String number) {
        return number == null ? null : regs.get(number);
    }

    /** Sets a number on a registration (once) and indexes the registration by it. */
    private void keep(JSONObject reg, String key, String number) {
        if (reg.getString(key) == null) {
            reg.put(key, number);
            regs.put(number, reg);
        }
    }

    private static JSONObject pick(JSONObject reg, String... outFromIn) {
        JSONObject o = new JSONObject(true);
        for (String pair : outFromIn) {
            String[] p = pair.split(":");
            o.put(p[0], reg.get(p[1]));
        }
        return o;
    }

    private static JSONObject result(boolean good) {
        return StandInServer.obj("result", good ? "1" : "-1");
    }

    static JSONObject front(String tx, Object body) {
        return StandInServer.obj("code", "1", "message", "成功", "transactionId", tx, "body", body);
    }

    static JSONObject frontFail(String tx, String message) {
        return StandInServer.obj("code", "0", "message", message, "transactionId", tx);
    }
}
