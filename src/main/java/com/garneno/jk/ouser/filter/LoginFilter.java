/*
 * Login filter with two ways through. A request whose configured auth header starts with the
 * configured prefix and has text after it continues at once. Otherwise the ut comes from
 * OuserFilterService and is stored in EmployeeContainer, and the request continues only if the
 * service reports that ut as logged in. A failed login throws NoLoginBusinessException, which
 * AbstractFilter passes up without logging.
 */
package com.garneno.jk.ouser.filter;

import com.garneno.jk.ouser.api.EmployeeContainer;
import com.garneno.jk.ouser.config.OuserConfig;
import com.garneno.jk.ouser.exception.NoLoginBusinessException;
import com.garneno.jk.ouser.service.OuserFilterService;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 登录过滤器.
 */
@Component("jkOuserLoginFilter")
public class LoginFilter extends AbstractFilter implements Filter {
    /**
     * This static logger shadows the inherited instance logger within this class.
     */
    private static final Logger log = LoggerFactory.getLogger(LoginFilter.class);

    private final OuserConfig ouserConfig;

    @Resource
    private OuserFilterService ouserFilterService;

    /**
     * The keys are logged once per filter instance, when it is constructed.
     */
    public LoginFilter(OuserConfig ouserConfig) {
        this.ouserConfig = ouserConfig;
        log.info("Jk Ouser LoginFilter init with ut_cookie_key=" + ouserConfig.getUtCookieKey() + " param_key=" + ouserConfig.getUtParamKey());
    }

    @Override
    protected void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain filterChain) throws IOException, ServletException {

        if (log.isDebugEnabled()) {
            log.debug("LoginFilter do filter begin");
        }

        // The token is only checked for presence here; no ut lookup or EmployeeContainer setup
        // happens on this path.
        if (validateJkToken(req)) {
            if (log.isDebugEnabled()) {
                log.debug("validate jk token do filter pass");
            }
            filterChain.doFilter(req, resp);
            return;
        }

        String ut = ouserFilterService.getUt();

        // Stored before the login check, so the ut is already set when isLogin runs and during the
        // downstream chain.
        EmployeeContainer.setUt(ut);

        // 检查登录情况
        if (ouserFilterService.isLogin(ut)) {
            filterChain.doFilter(req, resp);
            if (log.isDebugEnabled()) {
                log.debug("LoginFilter do filter end with ut=" + ut);
            }
        } else {
            throw new NoLoginBusinessException();
        }
    }

    /**
     * 检查请求是否携带JkToken
     */
    private boolean validateJkToken(HttpServletRequest req) {

        // 取出 token 值
        String token = resolveToken(req);
        if (StringUtils.isEmpty(token)) {
            return false;
        }
        return true;
    }

    /**
     * 解析JkToken
     */
    private String resolveToken(HttpServletRequest request) {
        String bearerToken = request.getHeader(ouserConfig.getDdjkAuthHeadKey());
        if (StringUtils.hasText(bearerToken) && bearerToken.startsWith(ouserConfig.getDdjkAuthTokenStartWith())) {
            // replace removes every occurrence of the prefix, so "Bearer abc" becomes " abc",
            // which counts as non-empty; "Bearer" alone becomes "" and fails validation.
            return bearerToken.replace(ouserConfig.getDdjkAuthTokenStartWith(), "");
        }
        return null;
    }

}
