package com.tormeria.onlineoutpatient.core;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The context starts against the local MariaDB (the tests' own database), Redis and RabbitMQ, and the schema has run.
 */
class ApplicationContextTest extends IntegrationTestBase {

    @Test
    void contextStartsWithSchema() {
        assertEquals("online_outpatient_test", jdbcTemplate.queryForObject("select database()", String.class));
    }
}
