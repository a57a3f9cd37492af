package com.tormeria.onlineoutpatient.core;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import standin.StandInServer;

/**
 * Base of the tests that run against the local MariaDB, Redis, RabbitMQ and the stand-in server, started once per
 * JVM on port 19090 (on a free port when 19090 is taken; standIn.port() tells which); all subclasses share one
 * cached Spring context.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class IntegrationTestBase {

    protected static final StandInServer standIn;

    static {
        StandInServer started;
        try {
            started = StandInServer.start(19090);
        } catch (IllegalStateException portTaken) {
            started = StandInServer.start(0);
        }
        standIn = started;
        System.setProperty("STANDIN_PORT", String.valueOf(standIn.port()));
    }

    @Autowired
    protected JdbcTemplate jdbcTemplate;
}
