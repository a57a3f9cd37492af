/*
 * Round-trips one string through AESEncryptHandler using a temporary table in the tests' database.
 * The key under proj.aes-key in application.yml is passed to AES.setKey before the handler writes
 * anything. The value is bound with setParameter and then read back twice from the same row: once
 * as raw text, which must differ from the input, and once through getResult by column label and by
 * column index, which must both equal the input.
 */
package com.tormeria.onlineoutpatient.core.utils.dbutils;

import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A value written through the handler is stored encrypted and reads back as written (scratch table in the tests' database).
 */
class AESEncryptHandlerTest {

    @Test
    void storesEncryptedAndReadsBack() throws Exception {
        YamlPropertiesFactoryBean yml = new YamlPropertiesFactoryBean();
        yml.setResources(new ClassPathResource("application.yml"));
        Properties settings = yml.getObject();
        // The AES instance is not kept, and this call runs before the handler is created or used.
        new AES().setKey(settings.getProperty("proj.aes-key"));
        AESEncryptHandler handler = new AESEncryptHandler();
        // Mixes digits with multibyte characters, so the check also covers non-ASCII text
        // surviving encryption and decoding.
        String plain = "110101199003071234 张三";
        try (Connection c = DriverManager.getConnection(IntegrationTestBase.TEST_DATABASE_URL, "root", "");
             Statement st = c.createStatement()) {
            // A temporary table lasts only for this connection, so the test leaves no scratch
            // table behind.
            st.execute("create temporary table aes_scratch (id int primary key, v varchar(255))");
            try (PreparedStatement ps = c.prepareStatement("insert into aes_scratch values (1, ?)")) {
                handler.setParameter(ps, 1, plain, null);
                ps.executeUpdate();
            }
            // Selects v twice, the second time aliased raw, so the ciphertext and the value the
            // handler decodes come from the same row.
            try (ResultSet rs = st.executeQuery("select v, v raw from aes_scratch where id = 1")) {
                assertTrue(rs.next());
                assertNotEquals(plain, rs.getString("raw"));
                assertEquals(plain, handler.getResult(rs, "v"));
                // Column index 1 is v, so this exercises the index overload against the same
                // stored value.
                assertEquals(plain, handler.getResult(rs, 1));
            }
        }
    }
}
