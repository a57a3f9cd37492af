/*
 * Logback appender whose monitor hook sends each alarm message to the configured url as a
 * text-type JSON POST. It opens one HttpURLConnection per call with two-second connect and read
 * timeouts. Failures are reported through the appender's addWarn and addError status calls rather
 * than through a logger.
 */
package com.tormeria.onlineoutpatient.core.logback;

import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

/**
 * 日志报警：把报警内容 POST 到配置的 webhook（alarm.webhook-url），短超时，失败只记入 logback 状态，不再打日志
 */
public class WebhookAlarmAppender extends AbstractAlarmAppender {

    private static final int TIMEOUT_MILLIS = 2000;

    @Setter
    private String url;

    @Override
    protected void monitor(String message) {
        // An unset or blank url turns every alarm into a no-op instead of a failure.
        if (StringUtils.isBlank(url)) {
            return;
        }
        JSONObject text = new JSONObject();
        text.put("content", message);
        // The true flag keeps insertion order, so msgtype is serialized before text.
        JSONObject body = new JSONObject(true);
        body.put("msgtype", "text");
        body.put("text", text);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code makes the request complete. Codes below 300 count as
            // success, and any higher code only produces a warning.
            int code = conn.getResponseCode();
            if (code >= 300) {
                addWarn("报警 webhook 返回 HTTP " + code);
            }
        } catch (Exception e) {
            // Status messages go to logback's internal status manager, so a failing webhook cannot
            // feed back into this appender.
            addError("报警 webhook 发送失败: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
