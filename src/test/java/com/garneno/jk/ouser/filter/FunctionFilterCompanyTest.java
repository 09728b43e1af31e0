package com.garneno.jk.ouser.filter;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.jk.ouser.HostTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "ddjk.ody.ouser.company-id=3000")
class FunctionFilterCompanyTest extends HostTestSupport {

    @Test
    void permissionsAreReadForTheConfiguredCompany() {
        redis.opsForValue().set("{user}_3000_" + UT + "_employee_cookie_0", "1001");
        // the seeded rows belong to company 2915, so an employee of company 3000 has none
        assertThat(get("/api/hello?ut=" + UT).getBody()).contains("\"code\":\"98\"");
    }
}
