package com.tormeria.onlineoutpatient.core;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The context starts against the local MariaDB, Redis and RabbitMQ, and the schema has run.
 */
@SpringBootTest
class ApplicationContextTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void contextStartsWithSchema() {
        assertEquals("online_outpatient", jdbcTemplate.queryForObject("select database()", String.class));
    }
}
