// Stand-in for the outside services (HIS, card, patient, doctor, pay centre, medical insurance, push, SMS, IM ...): not the real thing, for local runs and tests.
package standin;

import cn.hutool.crypto.SecureUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in HTTP server for every outside service the program calls. It answers from the data file
 * (stubs/standin-data.json) and from what it was sent, records each call, and serves them at GET /_calls?path=prefix.
 */
public class StandInServer {

    /** One request as the route handlers see it. */
    static final class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String text;
        JSONObject body;
        JSONArray array;

        String q(String key) {
            return query.get(key);
        }

        /** A body field, or for FrontRequest-wrapped HIS calls, a field of the inner body. */
        JSONObject inner() {
            return body == null ? new JSONObject() : body.get("body") instanceof JSONObject ? body.getJSONObject("body") : body;
        }
    }

    interface Route {
        Object answer(Req r) throws Exception;
    }

    private final HttpServer server;
    private final List<JSONObject> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Function<JSONObject, Object>> answers = new HashMap<>();
    final JSONObject data;
    private final String runId = Long.toString(System.currentTimeMillis() % 46656000L, 36).toUpperCase();
    private final AtomicLong seq = new AtomicLong();
    private final StandInHis his;
    private final Map<String, JSONObject> medicalRecords = new LinkedHashMap<>();
    private final Map<String, JSONObject> imSessions = new HashMap<>();
    private final Map<String, JSONArray> imMessages = new HashMap<>();

    private StandInServer(int port, Path dataFile) throws IOException {
        data = Files.exists(dataFile)
                ? JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Feature.OrderedField)
                : new JSONObject();
        for (JSONObject r : list("medicalRecords")) {
            medicalRecords.put(r.getString("xId"), r);
        }
        his = new StandInHis(this);
        new StandInBilling(this).register(routes);
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port) {
        return start(port, Paths.get("stubs/standin-data.json"));
    }

    public static StandInServer start(int port, Path dataFile) {
        try {
            StandInServer s = new StandInServer(port, dataFile);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in cannot start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/standin-data.json"));
        System.out.println("stand-in for the outside services listening on http://127.0.0.1:" + port + " (calls: GET /_calls?path=/)");
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Recorded calls (method, path, query, body) whose path starts with the prefix; all when null. */
    public List<JSONObject> calls(String pathPrefix) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : calls) {
            if (pathPrefix == null || c.getString("path").startsWith(pathPrefix)) {
                out.add(c);
            }
        }
        return out;
    }

    public void clearCalls() {
        calls.clear();
    }

    /** Puts the caller's own answer, given the call's (inner) body, in place of a route's; null puts the route's back. */
    public synchronized void answer(String path, Function<JSONObject, Object> answer) {
        if (answer == null) {
            answers.remove(path);
        } else {
            answers.put(path, answer);
        }
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        String rawQuery = ex.getRequestURI().getRawQuery();
        parseQuery(rawQuery, r.query);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        r.text = read(ex.getRequestBody());
        Object parsed = null;
        try {
            parsed = r.text.trim().isEmpty() ? null : JSON.parse(r.text, Feature.OrderedField);
        } catch (RuntimeException ignored) {
            // not JSON: handlers see the text only
        }
        r.body = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        r.array = parsed instanceof JSONArray ? (JSONArray) parsed : null;
        int status = 200;
        Object answer;
        if (r.path.startsWith("/_calls")) {
            if (r.path.endsWith("/clear")) {
                clearCalls();
            }
            answer = calls(r.q("path"));
        } else {
            calls.add(obj("method", r.method, "path", r.path, "query", rawQuery, "body", r.text));
            try {
                synchronized (this) {
                    answer = r.path.startsWith("/his/") ? his.answer(r) : answer(r);
                }
                if (answer == null) {
                    status = 404;
                    answer = fail("stand-in serves no " + r.method + " " + r.path);
                }
            } catch (Exception e) {
                status = 500;
                answer = fail("stand-in error: " + e);
            }
        }
        byte[] out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object answer(Req r) throws Exception {
        if (answers.containsKey(r.path)) {
            return answers.get(r.path).apply(r.inner());
        }
        Route route = routes.get(r.path);
        return route == null ? null : route.answer(r);
    }

    private static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- shared helpers

    /** A fresh number: prefix, this run's id and a counter, so numbers differ between runs. */
    String next(String prefix) {
        return prefix + runId + seq.incrementAndGet();
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** BaseResponse success: code "1". */
    static JSONObject ok(Object data) {
        return obj("code", "1", "msg", "success", "data", data);
    }

    /** BaseResponse failure: code "0". */
    static JSONObject fail(String msg) {
        return obj("code", "0", "msg", msg, "message", msg);
    }

    /** An ordered JSON object from key, value, key, value ... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    List<JSONObject> list(String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.getJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                out.add(a.getJSONObject(i));
            }
        }
        return out;
    }

    JSONObject find(String key, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : list(key)) {
            if (String.valueOf(value).equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    /** The patient that owns a card number, a card id, or (as the program also sends) an ID card number. */
    JSONObject patientByCard(String cardNoOrIdCard) {
        for (JSONObject p : list("patients")) {
            if (cardNoOrIdCard != null && cardNoOrIdCard.equals(p.getString("idCard"))) {
                return p;
            }
            if (card(p, cardNoOrIdCard) != null) {
                return p;
            }
        }
        return null;
    }

    static JSONObject card(JSONObject patient, String cardNoOrId) {
        JSONArray cards = patient.getJSONArray("cards");
        for (int i = 0; cards != null && i < cards.size(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (c.getString("cardNo").equals(cardNoOrId) || c.getString("cardId").equals(cardNoOrId)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- card, patient, doctor, organ, medical record ...

    private void registerRoutes() {
        // card service: a card (or the ID card of its owner) found in the data file, else not found
        routes.put("/card/getHisCardDetails", r -> {
            String no = r.inner().getString("cardNo");
            JSONObject p = patientByCard(no);
            if (p == null) {
                return fail("未查询到就诊卡：" + no);
            }
            JSONObject c = card(p, no);
            c = c == null ? p.getJSONArray("cards").getJSONObject(0) : c;
            return ok(obj("cardId", c.getString("cardId"), "cardNo", c.getString("cardNo"), "patientId", p.getString("patientId"),
                    "organPmi", p.getString("hisPatientId")));
        });
        routes.put("/patient/getPatientInfo", r -> {
            JSONObject p = find("patients", "patientId", r.inner().getString("patientId"));
            return p == null ? fail("患者不存在") : ok(obj("name", p.getString("name"), "gender", p.getInteger("gender"), "credTypeCode", p.getString("credTypeCode"),
                    "credNo", p.getString("idCard"), "contactMobile", p.getString("mobile")));
        });
        routes.put("/usercenter/card/getCardDetailForManage", r -> {
            String cardId = r.inner().getString("cardId");
            String userId = r.inner().getString("userId");
            JSONObject p = patientByCard(cardId);
            if (p == null || (userId != null && !userId.isEmpty() && !userId.equals(p.getString("userId")))) {
                return fail("就诊卡不存在");
            }
            return ok(card(p, cardId));
        });
        routes.put("/usercenter/verifyAccount", r -> {
            JSONObject d = find("doctors", "doctorId", r.inner().getString("doctorId"));
            boolean good = d != null && d.getString("password") != null && d.getString("password").equals(r.inner().getString("password"));
            return good ? ok(d.getString("doctorId")) : fail("账号或密码错误");
        });
        // doctor-user service
        routes.put("/doctor/personnel/queryPersonnelInfo", r -> {
            JSONObject d = find("doctors", "doctorId", r.inner().getString("doctorId"));
            return d == null ? fail("医生不存在") : ok(obj("doctorId", d.getString("doctorId"), "portrait", d.getString("portrait"), "organName", organName(d.getString("organId")),
                    "deptId", d.getLong("deptId"), "deptName", deptName(d)));
        });
        routes.put("/doctor/feign/queryDocAndTeamInfo", r -> {
            JSONArray found = new JSONArray();
            JSONArray docs = r.inner().getJSONArray("doctorDTOs");
            for (int i = 0; docs != null && i < docs.size(); i++) {
                JSONObject d = find("doctors", "doctorId", docs.getJSONObject(i).getString("doctorId"));
                if (d != null) {
                    found.add(docInfo(d, d.getString("doctorId")));
                }
            }
            JSONArray teams = r.inner().getJSONArray("teamIds");
            for (int i = 0; teams != null && i < teams.size(); i++) {
                JSONObject t = find("teams", "teamId", teams.getString(i));
                if (t != null) {
                    found.add(docInfo(t, t.getString("teamId")));
                }
            }
            return ok(obj("doctorInfos", found));
        });
        routes.put("/doctor/getDoctorInfo", r -> {
            JSONObject d = find("doctors", "doctorId", r.q("doctorId"));
            if (d == null || (r.q("organId") != null && !r.q("organId").isEmpty() && !r.q("organId").equals(d.getString("organId")))) {
                return fail("医生不存在");
            }
            return ok(obj("organId", d.getString("organId"), "organName", organName(d.getString("organId")), "deptName", deptName(d),
                    "doctorName", d.getString("doctorName"), "portrait", d.getString("portrait"), "profession", d.getString("profession"),
                    "titleName", d.getString("hospitalTitle")));
        });
        routes.put("/doctor/getHisDeptAndDocCode", r -> {
            JSONObject d = find("doctors", "doctorId", r.inner().getString("doctorId"));
            JSONObject dept = find("departments", "deptId", r.inner().getString("deptId"));
            if (d == null || dept == null) {
                return fail("未找到HIS科室或医生编码");
            }
            return ok(obj("deptCode", dept.getString("hisDeptCode"), "deptName", dept.getString("deptName"),
                    "doctorCode", d.getString("hisDoctorCode"), "doctorName", d.getString("doctorName")));
        });
        routes.put("/evaluation/getDoctorEvaluationMsg", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject e : list("evaluations")) {
                if (match(e, "doctorId", r.q("doctorId")) && match(e, "serviceCode", r.q("serviceCode"))
                        && match(e, "bizId", r.q("bizId")) && match(e, "userId", r.q("userId"))) {
                    out.add(e);
                }
            }
            return ok(out);
        });
        routes.put("/workingService/checkDoctorServiceByCode", r -> {
            JSONObject d = find("doctors", "doctorId", r.inner().getString("doctorId"));
            if (d == null) {
                return fail("医生不存在");
            }
            boolean sameOrgan = r.inner().get("organId") == null || r.inner().getString("organId").equals(d.getString("organId"));
            JSONArray services = d.getJSONArray("services");
            return ok(sameOrgan && services != null && services.contains(r.inner().getString("serviceCode")));
        });
        routes.put("/organ/queryOrganDetail", r -> {
            JSONObject o = find("organs", "organId", r.inner().getString("organId"));
            return o == null ? fail("机构不存在") : ok(o);
        });
        routes.put("/internetHospital/getDetail", r -> {
            JSONObject o = find("organs", "organId", r.inner().getString("organId"));
            return o == null || o.get("internetHospital") == null ? fail("互联网医院不存在") : ok(o.get("internetHospital"));
        });
        // patient dynamic medical records: what insertMedical stored, plus the data file's
        String mp = "/cloud/sysinfocloud/patientDynamicMedical";
        routes.put(mp + "/insertMedical", r -> {
            JSONObject rec = new JSONObject(true);
            rec.putAll(r.inner());
            rec.put("xId", next("MR"));
            rec.put("xUpdateTime", now("yyyy-MM-dd HH:mm:ss"));
            medicalRecords.put(rec.getString("xId"), rec);
            return ok(rec.getString("xId"));
        });
        routes.put(mp + "/getMedicalById", r -> {
            JSONObject rec = medicalRecords.get(r.inner().getString("id"));
            return rec == null ? fail("病历不存在") : ok(rec);
        });
        routes.put(mp + "/insertTagsRecord", r -> {
            JSONObject rec = medicalRecords.get(r.inner().getString("medicalRecordId"));
            if (rec == null) {
                return fail("病历不存在");
            }
            rec.put("tags", "servType:" + r.inner().getString("servType") + ",dept:" + r.inner().getString("deptId"));
            return ok(next("TAG"));
        });
        routes.put(mp + "/getMedicalUserFills", r -> {
            JSONArray out = new JSONArray();
            String detail = r.inner().getString("medicalDetail");
            Object parsed = detail == null ? null : JSON.parse(detail, Feature.OrderedField);
            if (parsed instanceof JSONObject) {
                int sort = 0;
                for (Map.Entry<String, Object> e : ((JSONObject) parsed).entrySet()) {
                    out.add(obj("name", e.getKey(), "value", String.valueOf(e.getValue()), "sort", ++sort));
                }
            }
            return ok(out);
        });
        // service-package usage: counts in the data file, kept per run
        for (String kind : new String[]{"Online", "FollowUp"}) {
            String field = "Online".equals(kind) ? "onlineRemaining" : "followUpRemaining";
            routes.put("/servicepkg/order/increase" + kind + "OutpatientUsage", r -> usage(r, field, 1));
            routes.put("/servicepkg/order/decrease" + kind + "OutpatientUsage", r -> usage(r, field, -1));
        }
        // supervision platform
        routes.put("/supervise/getTreId", r -> {
            JSONArray in = r.array == null ? new JSONArray() : r.array;
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < in.size(); i++) {
                ids.append(i > 0 ? "," : "").append("TRE-").append(in.getJSONObject(i).getString("treNo"));
            }
            return in.isEmpty() ? fail("treNo 为空") : ok(ids.toString());
        });
        routes.put("/supervise/sign", r -> r.body == null || r.body.getString("data") == null ? fail("签名原文为空")
                : ok(SecureUtil.md5(r.body.getString("hos_name") + "|" + r.body.getString("data")).toUpperCase()));
        // push, SMS, GoEasy, IM, alarm, mobile benefit, invoice: recorded above, answered here
        routes.put("/push/config", r -> {
            for (JSONObject c : list("pushConfigs")) {
                if (c.getString("appCode").equals(r.q("appCode")) && c.getString("configKey").equals(r.q("configKey"))) {
                    Object v = c.get("value");
                    if (v instanceof JSONObject && ((JSONObject) v).get("signCode") instanceof JSONObject) {
                        JSONObject copy = new JSONObject(true);
                        copy.putAll((JSONObject) v);
                        copy.put("signCode", JSON.toJSONString(copy.get("signCode")));
                        v = copy;
                    }
                    return ok(JSON.toJSONString(v));
                }
            }
            return fail("未配置推送：" + r.q("appCode") + "/" + r.q("configKey"));
        });
        for (String p : new String[]{"/push/wechat", "/push/alipay", "/push/android", "/push/ios", "/sms/send", "/sms/dysjpt",
                "/alipay/medical/doctor/state", "/mobile/notifyConsultData", "/mobile/notifyDeduct", "/alarm"}) {
            routes.put(p, r -> ok(next("MSG")));
        }
        routes.put("/goeasy/publish", r -> obj("code", 200, "content", "OK"));
        routes.put("/im/session/create", r -> {
            JSONObject s = new JSONObject(true);
            s.putAll(r.inner());
            s.put("sessionId", next("IMS"));
            s.put("roomNum", next("ROOM"));
            imSessions.put(s.getString("appointmentId"), s);
            return ok(s.getString("sessionId"));
        });
        routes.put("/im/message/send", r -> {
            JSONObject m = new JSONObject(true);
            m.putAll(r.inner());
            m.put("msgId", next("IMM"));
            // a message sent through this server API, not by a chat user, comes from the system
            m.putIfAbsent("fromUserId", "system");
            m.put("sendTime", now("yyyy-MM-dd HH:mm:ss"));
            imMessages.computeIfAbsent(m.getString("appointmentId"), k -> new JSONArray()).add(m);
            return ok(m.getString("msgId"));
        });
        routes.put("/im/message/queryAll", r -> {
            JSONArray out = new JSONArray();
            JSONArray ids = r.inner().getJSONArray("appointmentId");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONArray msgs = imMessages.get(ids.getString(i));
                if (msgs != null) {
                    out.addAll(msgs);
                }
            }
            return ok(out);
        });
        routes.put("/im/account/queryTargetSdkAccount", r -> {
            JSONObject s = imSessions.get(r.inner().getString("appointmentId"));
            if (s == null) {
                return fail("IM会话不存在");
            }
            boolean doctor = String.valueOf(r.inner().getString("appCode")).contains("DOCTOR");
            return ok(obj("sdkAccount", doctor ? "doc_" + s.getString("doctorId") : "pat_" + s.getString("patientUserId"),
                    "roomNum", s.getString("roomNum")));
        });
        routes.put("/invoice/operaInvoice", r -> {
            String type = r.inner().getString("operaType");
            if ("2".equals(type)) {
                String no = r.inner().getString("invoiceNo");
                return no == null || no.isEmpty() ? fail("无可冲红的发票") : ok("RED-" + no);
            }
            return ok(next("INV"));
        });
        // BG pharmacy (GET with signed headers)
        routes.put("/bg/orders/getOrder", r -> bgOrder(r, false));
        routes.put("/bg/orders/refund", r -> bgOrder(r, true));
        // tells the BG stand-in of an order it then knows, with its drugs: POST {"orderId": ..., "drugs": [...]}
        routes.put("/bg/orders/add", r -> {
            if (r.body == null || r.body.getString("orderId") == null) {
                return fail("orderId 为空");
            }
            JSONObject order = new JSONObject(true);
            order.putAll(r.body);
            order.put("status", "PAID");
            if (data.getJSONArray("bgOrders") == null) {
                data.put("bgOrders", new JSONArray());
            }
            data.getJSONArray("bgOrders").add(order);
            return ok(order.getString("orderId"));
        });
    }

    private String organName(String organId) {
        JSONObject o = find("organs", "organId", organId);
        return o == null ? null : o.getString("organName");
    }

    private String deptName(JSONObject doctor) {
        JSONObject dept = find("departments", "deptId", doctor.getString("deptId"));
        return dept == null ? null : dept.getString("deptName");
    }

    private static JSONObject docInfo(JSONObject d, String id) {
        return obj("doctorId", id, "organId", d.getString("organId"), "doctorName", d.getString("doctorName"),
                "portrait", d.getString("portrait"), "hospitalTitle", d.getString("hospitalTitle"));
    }

    private static boolean match(JSONObject o, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(o.getString(field));
    }

    private Object usage(Req r, String field, int delta) {
        JSONObject pkg = find("servicePackages", "id", r.inner().getString("id"));
        if (pkg == null) {
            return fail("服务包不存在");
        }
        int left = pkg.getIntValue(field) + delta;
        if (left < 0) {
            return fail("服务包剩余次数不足");
        }
        pkg.put(field, left);
        return ok(left);
    }

    private Object bgOrder(Req r, boolean refund) {
        JSONObject bg = data.getJSONObject("bg");
        if (bg == null || !bg.getString("appId").equals(r.headers.get("appid")) || !bg.getString("mchId").equals(r.headers.get("mchid"))
                || r.headers.get("sign") == null) {
            return obj("code", 401, "msg", "验签失败");
        }
        JSONObject order = find("bgOrders", "orderId", r.q("orderId"));
        if (order == null || (refund && "REFUNDED".equals(order.getString("status")))) {
            return obj("code", 404, "msg", order == null ? "订单不存在" : "订单已退款");
        }
        if (refund) {
            order.put("status", "REFUNDED");
        }
        return obj("code", 200, "msg", "success", "data", refund ? order.getString("orderId") : order.getJSONArray("drugs"));
    }
}
