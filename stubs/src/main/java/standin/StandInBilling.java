// Stand-in for the pay centre and the medical-insurance (medicare, Alipay and Tencent) services: not the real thing, for local runs and tests.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import static standin.StandInServer.obj;

/**
 * Billing is a plain stand-in: it hands out trade, refund and medical-insurance order numbers, remembers them for
 * the queries that follow, never reports a payment and never calls the program back. Medical-insurance answers are
 * ResultResponse {code "1"/"0", success, message, msg, body}.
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
                String tradeNo = s.next("PT");
                t = obj("outTradeNo", b.getString("outTradeNo"), "tradeNo", tradeNo, "payChannel", b.getString("payChannel"),
                        "payType", b.getString("payType"), "totalAmount", b.getBigDecimal("totalAmount"),
                        "payInfo", "standin-pay://" + b.getString("payChannel") + "?tradeNo=" + tradeNo);
                trades.put(t.getString("outTradeNo"), t);
            }
            return StandInServer.ok(t);
        });
        routes.put("/paycenter/refundCallsNew", r -> {
            JSONObject b = r.inner();
            if (empty(b.getString("outTradeNo")) || empty(b.getString("sign"))) {
                return StandInServer.fail("退款参数不全");
            }
            // Refunds are neither looked up nor recorded: any outTradeNo that comes with a sign
            // gets a fresh refundNo and its own refundAmount echoed back, whereas a real pay
            // centre refuses a refund for a trade it never took or that was not paid.
            return StandInServer.ok(obj("outTradeNo", b.getString("outTradeNo"), "refundNo", s.next("RF"), "refundAmount", b.get("refundAmount")));
        });
        String m = "/medicare/medicalPayment";
        routes.put(m + "/nc/medicalInsurancePayment", r -> {
            JSONObject b = r.inner();
            if (empty(b.getString("medfeeSumamt")) || empty(b.getString("mdtrt_cert_no"))) {
                return yb(false, "医保下单参数不全", null);
            }
            BigDecimal total = new BigDecimal(b.getString("medfeeSumamt")).setScale(2, RoundingMode.HALF_UP);
            // Fund pay here is always half the total and psnAcctPay always 0.00 (medfeeSumamt 100
            // gives fundPay 50.00, ownPayAmt 50.00), whereas a real settlement works these amounts
            // out from the insured person's cover.
            BigDecimal fund = total.multiply(new BigDecimal("0.5")).setScale(2, RoundingMode.HALF_UP);
            JSONObject o = obj("payOrdId", s.next("YBPO"), "payToken", s.next("YBTK"), "feeSumamt", total.toPlainString(), "psnAcctPay", "0.00",
                    "fundPay", fund.toPlainString(), "ownPayAmt", total.subtract(fund).toPlainString(), "ordStas", "1",
                    "iptOtpNo", b.getString("ipt_otp_no"), "traceTime", StandInServer.now("yyyyMMddHHmmss"));
            ybOrders.put(o.getString("payOrdId"), o);
            return yb(true, "成功", obj("data", o));
        });
        routes.put("/medicare/cz/medicalBusiness/queryMedicalSettlementOrder", r -> {
            JSONObject o = ybOrder(r.inner());
            if (o == null) {
                return yb(false, "医保订单不存在", null);
            }
            return yb(true, "成功", obj("data", JSON.toJSONString(o)));
        });
        routes.put("/medicare/ali/alipayTradeAppPay", r -> {
            JSONObject b = r.inner();
            if (empty(b.getString("out_trade_no"))) {
                return yb(false, "缺少商户订单号", null);
            }
            String tradeNo = s.next("ALI");
            JSONObject t = obj("outTradeNo", b.getString("out_trade_no"), "tradeNo", tradeNo, "totalAmount", b.get("total_amount"),
                    "tradeStatus", "WAIT_BUYER_PAY", "orderStr", "app_id=standin&out_trade_no=" + b.getString("out_trade_no") + "&trade_no=" + tradeNo);
            aliTrades.put(t.getString("outTradeNo"), t);
            return yb(true, "成功", t);
        });
        // Reports the order and the trade as they stand: nobody pays here, so never as paid.
        routes.put(m + "/ybByAliPayOrderQuery", r -> {
            JSONObject o = ybOrder(r.inner());
            JSONObject t = aliTrades.get(r.inner().getString("outTradeNo"));
            if (o == null || t == null) {
                return yb(false, o == null ? "医保订单不存在" : "支付宝交易不存在", null);
            }
            return yb(true, "成功", obj("queryMedicalSettlementOrderResponse", obj("body", o), "alipayTradeQueryResponse", obj("body", t)));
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
            o.put("medTransId", s.next("MT"));
            return yb(true, "成功", obj("med_trans_id", o.getString("medTransId"),
                    "pay_url", "https://standin.local/medpay?med_trans_id=" + o.getString("medTransId")));
        });
        routes.put("/medicare/tencent/userQuery", r -> {
            if (empty(r.inner().getString("qrcode")) && empty(r.inner().getString("openid"))) {
                return yb(false, "授权码为空", null);
            }
            return yb(true, "成功", obj("pay_auth_no", s.next("AUTH")));
        });
        routes.put("/medicare/cz/medicalBusiness/getYbPatientInfo", r -> {
            JSONObject p = s.find("patients", "idCard", r.inner().getString("mdtrt_cert_no"));
            JSONObject mi = p == null ? null : p.getJSONObject("medicalInsurance");
            if (mi == null) {
                return yb(false, "未查询到参保信息", null);
            }
            JSONObject insu = obj("insutype", mi.getString("insutype"), "insuplc_admdvs", mi.getString("insuplcAdmdvs"),
                    "psn_type", mi.getString("psnType"));
            return yb(true, "成功", obj("output", obj("baseinfo", obj("psn_no", mi.getString("psnNo"), "psn_name", mi.getString("psnName")),
                    "insuinfo", new Object[]{insu})));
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
        return yb(true, "成功", obj("payOrdId", o.getString("payOrdId"), "state", state, "refundNo", s.next("YBRF")));
    }

    private static JSONObject yb(boolean good, String message, Object body) {
        return obj("code", good ? "1" : "0", "success", good, "message", message, "msg", message, "body", body);
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }
}
