/*
 * Base of the integration tests. It gives each subclass a TestRestTemplate aimed at the random
 * port, a JdbcTemplate for the seeded tables and a StringRedisTemplate. send turns its varargs
 * into headers, and get is send with GET and no body.
 */
package com.garneno.jk.ouser;

import com.garneno.jk.ouser.host.TestHost;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;

/**
 * Starts the test host on a real Tomcat against Redis (database 1) and MariaDB, with the rows of
 * seed.sql and the login ticket of employee 1001, ut "abc123", written before each test.
 */
@SpringBootTest(classes = TestHost.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Sql("/seed.sql")
public abstract class HostTestSupport {

    protected static final String UT = "abc123";

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected StringRedisTemplate redis;

    @BeforeEach
    protected void loginEmployee() {
        // Flushing the whole selected database means no ticket or cached permission from an
        // earlier test reaches this one.
        redis.getRequiredConnectionFactory().getConnection().flushDb();
        // The key is "{user}_" + company 2915 + "_" + UT + "_employee_cookie_0"; the filter tests
        // treat it as employee 1001 logged in.
        redis.opsForValue().set("{user}_2915_" + UT + "_employee_cookie_0", "1001");
    }

    protected ResponseEntity<String> send(HttpMethod method, String url, String body, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Headers come as name, value pairs: ("ut", "x", "Cookie", "ut=y") adds two headers, and
        // an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        return rest.exchange(url, method, new HttpEntity<>(body, httpHeaders), String.class);
    }

    protected ResponseEntity<String> get(String url, String... headers) {
        return send(HttpMethod.GET, url, null, headers);
    }
}
