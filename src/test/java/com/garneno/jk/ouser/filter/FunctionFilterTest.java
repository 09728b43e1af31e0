/*
 * Drives the function check over HTTP. After login, a request passes only if its path is among the
 * employee's resource paths; any other path gets the REFUSED JSON. Between requests the tests
 * change the seeded tables. This shows how own roles, menu switches, department and cookie rows,
 * and the Redis cache of permissions change the answer.
 */
package com.garneno.jk.ouser.filter;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.jk.ouser.HostTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class FunctionFilterTest extends HostTestSupport {

    private static final String REFUSED = "{\"code\":\"98\",\"message\":\"没有权限执行此操作！\"}";

    private String hello() {
        return get("/api/hello?ut=" + UT).getBody();
    }

    @Test
    void pathOfTheEmployeesResourcesPassesAndOtherIsRefused() {
        assertThat(hello()).isEqualTo("hello " + UT);
        // a resource under a button of the menu
        assertThat(send(HttpMethod.POST, "/api/echo?ut=" + UT, "b", "Content-Type", "text/plain").getBody()).isEqualTo("b|false|null");
        assertThat(get("/api/own?ut=" + UT).getBody()).isEqualTo(REFUSED);
        // scripts, pages and stylesheets are left out of the check
        assertThat(get("/api/app.js?ut=" + UT).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(redis.hasKey("{user}_2915_" + UT + "_function_0")).isTrue();
    }

    @Test
    void ownRolesReplaceDepartmentRolesWhenFirstFlagIsOne() {
        // With '1,0' the first flag is 1, so role 101, given to the user directly, replaces the
        // department roles: /api/own now gets past the check to a 404, and /api/hello is refused.
        jdbc.update("update ouser.employee set auth_config = '1,0' where id = 1001");
        jdbc.update("insert into ouser.u_user_role (company_id, user_id, role_id) values (2915, 1001, 101)");
        assertThat(get("/api/own?ut=" + UT).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(hello()).isEqualTo(REFUSED);
    }

    @Test
    void switchedOffMenuIsLeftOut() {
        // Key k1 is off, so menu1 drops out, and the employee loses /api/hello with it.
        jdbc.update("insert into misc.installation_config (company_id, `key`, `on`) values (2915, 'k1', '0'), (2915, 'k2', '1')");
        jdbc.update("insert into ouser.menu_switcher (company_id, code, `key`) values (2915, 'menu1', 'k1'), (2915, 'menu2', 'k2')");
        assertThat(hello()).isEqualTo(REFUSED);
    }

    @Test
    void refusesEmployeeWithoutDepartmentOrCookieRow() {
        jdbc.update("delete from ouser.u_department_user");
        assertThat(hello()).isEqualTo(REFUSED);
        // Flushes Redis and rewrites the ticket, so the next request is not answered from
        // permissions cached by the previous one.
        loginEmployee();
        jdbc.update("insert into ouser.u_department_user (company_id, user_id, department_id) values (2915, 1001, 10)");
        jdbc.update("delete from ouser.employee_cookie");
        assertThat(hello()).isEqualTo(REFUSED);
    }

    @Test
    void secondRequestIsServedFromTheRedisCache() {
        assertThat(hello()).isEqualTo("hello " + UT);
        jdbc.update("delete from ouser.u_role_function");
        assertThat(hello()).isEqualTo("hello " + UT);
        // Removing only the cached entry forces a reload from the now empty role_function table,
        // so the third call is refused.
        redis.delete("{user}_2915_" + UT + "_function_0");
        assertThat(hello()).isEqualTo(REFUSED);
    }

    @Test
    void nothingIsCarriedOverToTheNextRequestOnTheSameThread() {
        assertThat(hello()).isEqualTo("hello " + UT);
        // the server has one thread: a Bearer request without a ticket must not see the last one's
        assertThat(get("/api/hello", "Authorization", "Bearer token1").getBody()).isEqualTo(REFUSED);
    }
}
