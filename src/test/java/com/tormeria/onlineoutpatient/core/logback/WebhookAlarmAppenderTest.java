/*
 * Checks that WebhookAlarmAppender sends one alarm to an HTTP endpoint for an ERROR event with a
 * throwable when the ACTIVE property is prod, and none for INFO, the dev profile, a wrapped
 * BusinessException or a missing throwable. One StandInServer runs on a free local port for the
 * whole class, and its recorded calls are cleared before each test. Each test builds a fresh
 * logger context and appender, passes it a single event, stops it, and counts what reached /alarm.
 */
package com.tormeria.onlineoutpatient.core.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.exception.BusinessException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.util.NestedServletException;
import standin.StandInServer;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The alarm appender posts to the webhook only for ERROR logs with an exception under prod.
 */
class WebhookAlarmAppenderTest {

    private static StandInServer webhook;
    private static int port;

    @BeforeAll
    static void startWebhook() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed again before the server binds
        // that port, so every test reuses the one port chosen here.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        webhook = StandInServer.start(port);
    }

    @AfterAll
    static void stopWebhook() {
        webhook.stop();
    }

    @BeforeEach
    void clear() {
        // The server is shared by all tests and keeps its recorded calls, so without clearing, an
        // earlier alarm would be counted again.
        webhook.clearCalls();
    }

    /**
     * A new LoggerContext per call keeps properties from leaking between tests. ACTIVE selects the
     * profile the appender checks, and springAppName is the service name the alarm text is
     * expected to carry. The appender is stopped before the recorded calls are read.
     */
    private List<JSONObject> log(String active, Level level, Throwable t) {
        LoggerContext ctx = new LoggerContext();
        ctx.putProperty("ACTIVE", active);
        ctx.putProperty("springAppName", "online-outpatient-core");
        WebhookAlarmAppender appender = new WebhookAlarmAppender();
        appender.setContext(ctx);
        appender.setUrl("http://127.0.0.1:" + port + "/alarm");
        appender.start();
        Logger logger = ctx.getLogger("alarm.test");
        appender.doAppend(new LoggingEvent(Logger.class.getName(), logger, level, "挂号失败", t, null));
        appender.stop();
        return webhook.calls("/alarm");
    }

    @Test
    void prodErrorWithExceptionPostsOneAlarm() {
        List<JSONObject> calls = log("prod", Level.ERROR, new IllegalStateException("HIS down"));
        assertEquals(1, calls.size());
        // The server records the request body as a raw string, so it is parsed again to reach
        // text.content, where the test expects the service name and the exception's class and
        // message.
        String text = JSON.parseObject(calls.get(0).getString("body")).getJSONObject("text").getString("content");
        assertTrue(text.contains("服务名: online-outpatient-core"), text);
        assertTrue(text.contains("java.lang.IllegalStateException: HIS down"), text);
    }

    @Test
    void infoRaisesNone() {
        assertEquals(0, log("prod", Level.INFO, new IllegalStateException("x")).size());
    }

    @Test
    void devProfileRaisesNone() {
        assertEquals(0, log("dev", Level.ERROR, new IllegalStateException("x")).size());
    }

    @Test
    void businessExceptionRaisesNone() {
        // as MVC hands it on: the wrapper's message names the BusinessException
        assertEquals(0, log("prod", Level.ERROR,
                new NestedServletException("Request processing failed", new BusinessException("号源已满"))).size());
    }

    @Test
    void errorWithoutExceptionRaisesNone() {
        // A null throwable makes this an ERROR event with no exception, which the test expects to
        // raise no alarm.
        assertEquals(0, log("prod", Level.ERROR, null).size());
    }
}
