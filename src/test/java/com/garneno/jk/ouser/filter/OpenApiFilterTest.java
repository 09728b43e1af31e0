/*
 * Sends signed open API calls to the test host. A good call must reach /api/echo with its body
 * intact and the app key in the containers, and each bad case must answer its own code. call signs
 * ut and the given pairs together with BODY and the secret. It then appends sign and every pair to
 * the URL, so the server sees exactly what was signed.
 */
package com.garneno.jk.ouser.filter;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.jk.ouser.HostTestSupport;
import com.garneno.jk.ouser.util.OpenAuthUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class OpenApiFilterTest extends HostTestSupport {

    private static final String BODY = "{\"a\":1}";

    /**
     * POSTs BODY to the URI with the open API header, the given parameters and their sign.
     */
    private String call(String uri, String secret, String... keysAndValues) throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ut", UT);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The LinkedHashMap keeps the pairs in insertion order in the URL; the sign itself sorts
        // parameters by name, as OpenAuthUtilsTest shows.
        StringBuilder url = new StringBuilder(uri).append("?sign=").append(OpenAuthUtils.generateSign(params, BODY, secret));
        params.forEach((k, v) -> url.append('&').append(k).append('=').append(v));
        return send(HttpMethod.POST, url.toString(), BODY, "OPEN-API", "ACCESS_TOKEN", "Content-Type", "application/json").getBody();
    }

    @Test
    void signedRequestPassesWithItsBody() throws Exception {
        assertThat(call("/api/echo", "secret1", "appKey", "app1", "accessToken", "tok1")).isEqualTo(BODY + "|true|app1");
        // The same body sent without the OPEN-API header skips the open API check, so the host
        // reports false and a null app key.
        assertThat(send(HttpMethod.POST, "/api/echo?ut=" + UT, BODY, "Content-Type", "application/json").getBody())
                .isEqualTo(BODY + "|false|null");
    }

    @Test
    void eachFailureAnswersItsCode() throws Exception {
        // Each following line changes one input from the passing call: the URL, a missing appKey
        // or accessToken, token tok9, appKey app2, token old1, or the secret. Each expects its own
        // code.
        assertThat(call("/api/hello", "secret1", "appKey", "app1", "accessToken", "tok1")).contains("\"code\":\"98\"", "无接口访问权限");
        assertThat(call("/api/echo", "secret1", "accessToken", "tok1")).contains("\"code\":\"98\"", "appKey");
        assertThat(call("/api/echo", "secret1", "appKey", "app1")).contains("\"code\":\"98\"", "accessToken");
        assertThat(call("/api/echo", "secret1", "appKey", "app1", "accessToken", "tok9")).contains("\"code\":\"97\"", "未授权");
        assertThat(call("/api/echo", "secret1", "appKey", "app2", "accessToken", "tok1")).contains("\"code\":\"97\"", "appKey");
        assertThat(call("/api/echo", "secret1", "appKey", "app1", "accessToken", "old1")).contains("\"code\":\"95\"");
        assertThat(call("/api/echo", "secret2", "appKey", "app1", "accessToken", "tok1")).contains("\"code\":\"94\"");
    }
}
