/*
 * Calls the static containers directly, outside any HTTP request, after binding a mock request,
 * the company id and the ticket to the current thread. The first round of reads loads the ticket,
 * functions, user info, open API permissions and authorization. After the backing tables are
 * emptied, a second round must give the same answers from Redis. A second test covers
 * OuserFilterService's key format and its put and get round trip.
 */
package com.garneno.jk.ouser.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.calvatro.user.client.model.dto.FunctionInfo;
import com.calvatro.user.client.model.dto.UserInfo;
import com.garneno.jk.ouser.HostTestSupport;
import com.garneno.jk.ouser.service.OuserFilterService;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class ContainersTest extends HostTestSupport {

    @Autowired
    private OuserFilterService ouserFilterService;

    @AfterEach
    void leaveRequest() {
        // Both contexts are bound to the thread, so they are cleared after each test; otherwise a
        // later test on this thread would see them.
        SystemContext.clean();
        RequestContextHolder.resetRequestAttributes();
    }

    private void assertContainersAnswer() {
        assertThat(EmployeeContainer.getUt()).isEqualTo(UT);
        assertThat(EmployeeContainer.getFunctionInfo().getFunctionPaths()).containsExactlyInAnyOrder("/api/hello", "/api/echo");
        assertThat(UserContainer.getUserId()).isEqualTo(1001L);
        UserInfo userInfo = UserContainer.getUserInfo();
        assertThat(new Integer[] {userInfo.getOperaOn(), userInfo.getAuthOn()}).containsExactly(0, 1);
        assertThat(EmployeeContainer.getOpenApiUrlPermissions()).containsExactly("/api/echo");
        assertThat(OpenApiContainer.queryAuthorization("tok1").getAppKey()).isEqualTo("app1");
    }

    @Test
    void containersLoadOnceThenServeFromRedis() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("ut", UT);
        // This binds what a filter would bind for a real request: the request carrying its ut
        // parameter, then company 2915, then the ticket.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        SystemContext.setCompanyId(2915L);
        EmployeeContainer.setUt(UT);
        assertContainersAnswer();

        for (String table : new String[] {"ouser.employee", "ouser.employee_cookie", "ouser.u_role_function",
                "misc.open_api_permission", "misc.`authorization`"}) {
            // With these rows deleted, matching answers on the second round can only come from
            // what the first round cached in Redis.
            jdbc.update("delete from " + table);
        }
        assertContainersAnswer();
    }

    @Test
    void finalPutStoresWithExpiryAndFinalGetReadsBack() {
        FunctionInfo functionInfo = new FunctionInfo();
        functionInfo.setFunctionPaths(Collections.singleton("/p"));
        String key = ouserFilterService.getKey("k");
        // Keys take the form {user}_<company>_<name>_0, the same form as the cookie and function
        // keys that the filter tests write and read.
        assertThat(key).isEqualTo("{user}_2915_k_0");
        assertThat(ouserFilterService.finalPut(key, functionInfo, 60L)).isTrue();
        // A remaining time between 1 and 60 seconds shows that the 60 passed to finalPut became
        // the key's expiry.
        assertThat(redis.getExpire(key)).isBetween(1L, 60L);
        assertThat(((FunctionInfo) ouserFilterService.finalGet(key)).getFunctionPaths()).containsExactly("/p");
        assertThat(ouserFilterService.finalGet(ouserFilterService.getKey("missing"))).isNull();
    }
}
