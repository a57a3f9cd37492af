// Stand-in for the pay centre and the medical-insurance (medicare, Alipay and Tencent) services: not the real thing, for local runs and tests.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Billing is a plain stand-in: it hands out trade, refund and medical-insurance order numbers, remembers them for
 * the queries that follow, and never calls the program back. Medical-insurance answers are ResultResponse
 * {code "1"/"0", success, message, msg, body}.
 */
class StandInBilling {

    private final StandInServer s;
    /** Pay-centre trades by outTradeNo, Alipay trades by out_trade_no, medical-insurance orders by payOrdId. */
    private final Map<String, JSONObject> trades = new HashMap<>();
    private final Map<String, JSONObject> aliTrades = new HashMap<>();
    private final Map<String, JSONObject> ybOrders = new HashMap<>();

    StandInBilling(StandInServer s) {
        this.s = s;
    }

    void register(Map<String, StandInServer.Route> routes) {
        routes.put("/paycenter/payCallsNew", r -> {
            JSONObject b = r.inner();
            if (empty(b.getString("outTradeNo")) || empty(b.getString("sign")) || b.getBigDecimal("totalAmount") == null) {
                return StandInServer.fail("下单参数不全");
            }
            JSONObject t = trades.get(b.getString("outTradeNo"));
            if (t == null) {
                t = new JSONObject(true);
                t.put("outTradeNo", b.getString("outTradeNo"));
                t.put("tradeNo", s.next("PT"));
                t.put("payChannel", b.getString("payChannel"));
                t.put("payType", b.getString("payType"));
                t.put("totalAmount", b.getBigDecimal("totalAmount"));
                t.put("payInfo", "standin-pay://" + b.getString("payChannel") + "?tradeNo=" + t.getString("tradeNo"));
                trades.put(t.getString("outTradeNo"), t);
            }
            return StandInServer.ok(t);
        });
        routes.put("/paycenter/refundCallsNew", r -> {
            JSONObject b = r.inner();
            if (empty(b.getString("outTradeNo")) || empty(b.getString("sign"))) {
                return StandInServer.fail("退款参数不全");
            }
            JSONObject o = new JSONObject(true);
            o.put("outTradeNo", b.getString("outTradeNo"));
            o.put("refundNo", s.next("RF"));
            o.put("refundAmount", b.get("refundAmount"));
            return StandInServer.ok(o);
        });
        String m = "/medicare/medicalPayment";
        routes.put(m + "/nc/medicalInsurancePayment", r -> {
            JSONObject b = r.inner();
            if (empty(b.getString("medfeeSumamt")) || empty(b.getString("mdtrt_cert_no"))) {
                return yb(false, "医保下单参数不全", null);
            }
            BigDecimal total = new BigDecimal(b.getString("medfeeSumamt")).setScale(2, RoundingMode.HALF_UP);
            BigDecimal fund = total.multiply(new BigDecimal("0.5")).setScale(2, RoundingMode.HALF_UP);
            JSONObject o = new JSONObject(true);
            o.put("payOrdId", s.next("YBPO"));
            o.put("payToken", s.next("YBTK"));
            o.put("feeSumamt", total.toPlainString());
            o.put("psnAcctPay", "0.00");
            o.put("fundPay", fund.toPlainString());
            o.put("ownPayAmt", total.subtract(fund).toPlainString());
            o.put("ordStas", "1");
            o.put("iptOtpNo", b.getString("ipt_otp_no"));
            ybOrders.put(o.getString("payOrdId"), o);
            JSONObject body = new JSONObject();
            body.put("data", o);
            return yb(true, "成功", body);
        });
        routes.put("/medicare/cz/medicalBusiness/queryMedicalSettlementOrder", r -> {
            JSONObject o = ybOrder(r.inner());
            if (o == null) {
                return yb(false, "医保订单不存在", null);
            }
            JSONObject body = new JSONObject();
            body.put("data", JSON.toJSONString(o));
            return yb(true, "成功", body);
        });
        routes.put("/medicare/ali/alipayTradeAppPay", r -> {
            JSONObject b = r.inner();
            if (empty(b.getString("out_trade_no"))) {
                return yb(false, "缺少商户订单号", null);
            }
            JSONObject t = new JSONObject(true);
            t.put("outTradeNo", b.getString("out_trade_no"));
            t.put("tradeNo", s.next("ALI"));
            t.put("totalAmount", b.get("total_amount"));
            t.put("orderStr", "app_id=standin&out_trade_no=" + b.getString("out_trade_no") + "&trade_no=" + t.getString("tradeNo"));
            aliTrades.put(t.getString("outTradeNo"), t);
            return yb(true, "成功", t);
        });
        routes.put(m + "/ybByAliPayOrderQuery", r -> {
            JSONObject o = ybOrder(r.inner());
            JSONObject t = aliTrades.get(r.inner().getString("outTradeNo"));
            if (o == null || t == null) {
                return yb(false, o == null ? "医保订单不存在" : "支付宝交易不存在", null);
            }
            o.put("ordStas", "6");
            o.put("traceTime", StandInServer.now("yyyyMMddHHmmss"));
            JSONObject medical = new JSONObject();
            medical.put("body", o);
            JSONObject ali = new JSONObject();
            t.put("tradeStatus", "TRADE_SUCCESS");
            ali.put("body", t);
            JSONObject body = new JSONObject(true);
            body.put("queryMedicalSettlementOrderResponse", medical);
            body.put("alipayTradeQueryResponse", ali);
            return yb(true, "成功", body);
        });
        routes.put(m + "/ybAliUndoOrder", r -> close(r.inner(), "UNDONE"));
        routes.put(m + "/ybAliReturnOrderAndRevoke", r -> close(r.inner(), "REFUNDED"));
        routes.put(m + "/ybWechatReturnOrderAndRevoke", r -> close(r.inner(), "REFUNDED"));
        routes.put("/medicare/tencent/tencentCreateOrder", r -> {
            JSONObject content = r.inner().getJSONObject("request_content");
            JSONObject o = content == null ? null : ybOrders.get(content.getString("payOrdId"));
            if (o == null) {
                return yb(false, "医保订单不存在", null);
            }
            JSONObject t = new JSONObject(true);
            t.put("med_trans_id", s.next("MT"));
            t.put("pay_url", "https://standin.local/medpay?med_trans_id=" + t.getString("med_trans_id"));
            o.put("medTransId", t.getString("med_trans_id"));
            return yb(true, "成功", t);
        });
        routes.put("/medicare/tencent/userQuery", r -> {
            if (empty(r.inner().getString("qrcode")) && empty(r.inner().getString("openid"))) {
                return yb(false, "授权码为空", null);
            }
            JSONObject o = new JSONObject();
            o.put("pay_auth_no", s.next("AUTH"));
            return yb(true, "成功", o);
        });
        routes.put("/medicare/cz/medicalBusiness/getYbPatientInfo", r -> {
            JSONObject p = s.find("patients", "idCard", r.inner().getString("mdtrt_cert_no"));
            JSONObject mi = p == null ? null : p.getJSONObject("medicalInsurance");
            if (mi == null) {
                return yb(false, "未查询到参保信息", null);
            }
            JSONObject base = new JSONObject(true);
            base.put("psn_no", mi.getString("psnNo"));
            base.put("psn_name", mi.getString("psnName"));
            JSONObject insu = new JSONObject(true);
            insu.put("insutype", mi.getString("insutype"));
            insu.put("insuplc_admdvs", mi.getString("insuplcAdmdvs"));
            insu.put("psn_type", mi.getString("psnType"));
            JSONObject output = new JSONObject(true);
            output.put("baseinfo", base);
            output.put("insuinfo", new Object[]{insu});
            JSONObject body = new JSONObject();
            body.put("output", output);
            return yb(true, "成功", body);
        });
    }

    /** A medical-insurance order that this stand-in handed out (and, when a token is sent, with that token). */
    private JSONObject ybOrder(JSONObject b) {
        JSONObject o = ybOrders.get(b.getString("payOrdId"));
        boolean tokenOk = o != null && (empty(b.getString("payToken")) || b.getString("payToken").equals(o.getString("payToken")));
        return tokenOk && !"UNDONE".equals(o.getString("state")) && !"REFUNDED".equals(o.getString("state")) ? o : null;
    }

    private Object close(JSONObject b, String state) {
        JSONObject o = ybOrder(b);
        if (o == null) {
            return yb(false, "医保订单不存在或已撤销", null);
        }
        o.put("state", state);
        JSONObject body = new JSONObject(true);
        body.put("payOrdId", o.getString("payOrdId"));
        body.put("state", state);
        body.put("refundNo", s.next("YBRF"));
        return yb(true, "成功", body);
    }

    private static JSONObject yb(boolean good, String message, Object body) {
        JSONObject o = new JSONObject(true);
        o.put("code", good ? "1" : "0");
        o.put("success", good);
        o.put("message", message);
        o.put("msg", message);
        o.put("body", body);
        return o;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }
}
