/*
 * Access-token gate for open-API calls, which are marked by an OPEN-API header equal to
 * ACCESS_TOKEN in any case; other requests pass unchanged. A marked request must target a URI in
 * the employee container's open-API permission set. It must then carry appKey and accessToken
 * parameters that match a stored, unexpired authorization and a valid signature. On success the
 * token is put into SystemContext and the wrapped request continues; each failure writes a JSON
 * error and stops.
 */
package com.garneno.jk.ouser.filter;

import com.garneno.jk.ouser.api.EmployeeContainer;
import com.garneno.jk.ouser.api.OpenApiContainer;
import com.garneno.jk.ouser.api.SystemContext;
import com.garneno.jk.ouser.util.OpenApiRequestWrapper;
import com.garneno.jk.ouser.util.OpenAuthUtils;
import com.calvatro.user.client.model.dto.AuthorizationDTO;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component("jkOpenApiFilter")
public class OpenApiFilter extends AbstractFilter {
    private static final String MATCHES_HEADER_NAME = "OPEN-API";
    private static final String MATCHES_HEADER_VALUE = "ACCESS_TOKEN";

    @Override
    protected void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain filterChain) throws IOException, ServletException {
        String header = req.getHeader(MATCHES_HEADER_NAME);
        if (header != null) {
            // The header is echoed on the response whatever its value, even for unmarked requests.
            resp.addHeader(MATCHES_HEADER_NAME, header);
        }
        if (MATCHES_HEADER_VALUE.equalsIgnoreCase(header)) {
            String requestURI = req.getRequestURI();
            Set<String> openApiPermissions = EmployeeContainer.getOpenApiUrlPermissions();
            // Compares the raw URI with the context path included, unlike FunctionFilter, which
            // uses the stripped URL.
            if (openApiPermissions.contains(requestURI)) {
                doFilterAuthorization(req, resp, filterChain);
            } else {
                doFailFilter("98", "无接口访问权限！", resp);
            }
        } else {
            filterChain.doFilter(req, resp);
        }
    }

    private void doFilterAuthorization(HttpServletRequest req, HttpServletResponse resp, FilterChain filterChain) throws IOException, ServletException {
        Map<String, Object> params = new HashMap<>();
        // The wrapper, not the original request, goes down the chain, so its body and parameters
        // are what downstream code sees after they were read here.
        OpenApiRequestWrapper openApiRequestWrapper = new OpenApiRequestWrapper(req);
        String body = openApiRequestWrapper.getBody();
        openApiRequestWrapper.getParameterMap().forEach((k, v) -> {
            // Single-valued parameters become plain strings, so appKey=k gives "k"; repeated
            // parameters stay arrays.
            params.put(k, (v != null && v.length == 1) ? v[0] : v);
        });
        AuthorizationDTO authorization = checkAuthorization(resp, params, body);
        if (authorization != null) {
            SystemContext.put(OpenApiContainer.OPEN_API_ACCESS_TOKEN, authorization.getAccessToken());
            filterChain.doFilter(openApiRequestWrapper, resp);
        }
    }



    /**
     * Checks run in a fixed order and the first failure wins: missing appKey or token (98),
     * unknown token or another app's token (97), expired (95), bad signature (94). Null means the
     * response has already been written.
     */
    private AuthorizationDTO checkAuthorization(HttpServletResponse resp, Map<String, Object> params, String body) throws IOException {
        String appKey = (String) params.get("appKey");
        String accessToken = (String) params.get("accessToken");
        if (appKey == null) {
            doFailFilter("98", "appKey 不存在", resp);
            return null;
        }
        if (accessToken == null) {
            doFailFilter("98", "accessToken 不存在", resp);
            return null;
        }
        AuthorizationDTO authorization = OpenApiContainer.queryAuthorization(accessToken);
        if (authorization == null) {
            doFailFilter("97", "accessToken 未授权", resp);
            return null;
        }
        if (!appKey.equals(authorization.getAppKey())) {
            doFailFilter("97", "accessToken 授权对象非当前 appKey", resp);
            return null;
        }
        // Compares the stored expiry in milliseconds with now; a token expiring in this very
        // millisecond still passes.
        if (authorization.getTokenExpireTime().getTime() < System.currentTimeMillis()) {
            doFailFilter("95", "accessToken 已过期", resp);
            return null;
        }

        // The signature is verified last, using the secret stored on the authorization, over the
        // flattened params and the raw body.
        boolean verifySign = OpenAuthUtils.verifySign(params, body, authorization.getAppSecret());
        if (!verifySign) {
            doFailFilter("94", "验签失败", resp);
            return null;
        }
        return authorization;
    }
}
