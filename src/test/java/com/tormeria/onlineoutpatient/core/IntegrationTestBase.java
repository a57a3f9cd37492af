package com.tormeria.onlineoutpatient.core;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import standin.StandInServer;

/**
 * Base of the tests that run against the local MariaDB, Redis, RabbitMQ and the stand-in server, started once per
 * JVM on port 19090 (on a free port when 19090 is taken; standIn.port() tells which); all subclasses share one
 * cached Spring context. The tests have a database of their own, so that they leave the program's data alone.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=" + IntegrationTestBase.TEST_DATABASE_URL)
public abstract class IntegrationTestBase {

    public static final String TEST_DATABASE_URL =
            "jdbc:mariadb://127.0.0.1:3306/online_outpatient_test?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8";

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

    /** One HIS front-machine row for the organ (replacing older ones) and one config row per business code. */
    protected void route(String organ, String base, String... codes) {
        jdbcTemplate.update("delete from his_business_url where organ_code = ?", organ);
        jdbcTemplate.update("delete from his_business_config where organ_code = ?", organ);
        jdbcTemplate.update("insert into his_business_url (organ_code, his_front_url, status) values (?, ?, 1)", organ, base);
        for (String code : codes) {
            jdbcTemplate.update("insert into his_business_config (organ_code, business_code, his_config) values (?, ?, ?)", organ, code, code);
        }
    }
}
