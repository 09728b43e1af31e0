/*
 * Base servlet filter that decides, per request, whether the subclass check runs. It removes the
 * context path from the request URI and tests the result against an exclusion list of prefixes and
 * regexes. Excluded URLs pass straight down the chain; other URLs must use POST, GET or HEAD
 * before the subclass doFilter runs. doFailFilter lets subclasses end a request with a JSON error
 * body, and SystemContext is cleared after every request whatever the outcome.
 */
package com.garneno.jk.ouser.filter;

import com.alibaba.fastjson.JSONObject;
import com.garneno.jk.ouser.api.SystemContext;
import com.garneno.jk.ouser.exception.CookieDuplicateException;
import com.garneno.jk.ouser.exception.NoLoginBusinessException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFilter implements Filter {
    /**
     * Uses the runtime class, so log lines carry the subclass name.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Subclass constructors add their own patterns here before init appends the shared ones, so
     * both sets apply.
     */
    protected final List<String> noFilterUrlList = new ArrayList<>();

    /**
     * 合法http method
     */
    private final List<String> legalMethodList = Arrays.asList("POST", "GET", "HEAD");

    public AbstractFilter() {
    }

    /**
     * Calling init again appends the same patterns a second time; the duplicates change no match
     * result.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        noFilterUrlList.add("/favicon.ico");
        noFilterUrlList.add("/doc.html");
        noFilterUrlList.add("/v2/.*"); // api docs 相关路径
        noFilterUrlList.add("/webjars/.*"); // api docs 相关路径
        noFilterUrlList.add("/swagger/.*"); // api docs 相关路径
        noFilterUrlList.add("/swagger-resource"); // api docs 相关路径
        noFilterUrlList.add("/swagger-ui.*"); // api docs 相关路径
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

        // Declared outside the try so the error log can name the URL, or "unknown" if the failure
        // happens before the URL is resolved.
        String requestUrl = "unknown";

        try {

            HttpServletRequest req = (HttpServletRequest)servletRequest;
            HttpServletResponse resp = (HttpServletResponse)servletResponse;

            requestUrl = getRequestUrl(req);
            if (isMustFilter(requestUrl)) {
                String method = req.getMethod();
                // The method check applies only to filtered URLs, so an excluded URL accepts PUT
                // or DELETE as well. Any other method gets 403 and the chain stops.
                if (!this.legalMethodList.contains(method)) {
                    this.log.warn("method no legal:{}", method);
                    resp.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }

                doFilter(req, resp, filterChain);
            } else {
                doNoFilter(req, resp, filterChain);
            }
        } catch (NoLoginBusinessException | CookieDuplicateException ex) {
            // These two are expected outcomes and go up unlogged; every other exception is logged
            // with the URL first.
            throw ex;
        } catch (Exception ex) {
            log.error(String.format("filter url=%s ex=%s", requestUrl, ex.getMessage()), ex);
            throw ex;
        } finally {
            // Runs after the whole downstream chain returns or throws, so nothing put into
            // SystemContext during this request outlives it, excluded URLs included.
            SystemContext.clean();
        }
    }

    /**
     * 获取真正的url
     */
    protected String getRequestUrl(HttpServletRequest req) {

        // 获取uri
        String requestUrl = req.getRequestURI();
        // 获取contextPath
        String contextPath = req.getContextPath();
        // 真正的url
        requestUrl = requestUrl.substring(requestUrl.indexOf(contextPath) + contextPath.length());

        // Example: URI /app/api/x with context path /app gives /api/x; an empty context path
        // leaves the URI whole.
        return requestUrl;
    }

    /**
     * Default for excluded URLs is to pass the request on unchanged; subclasses may override it.
     */
    protected void doNoFilter(HttpServletRequest servletRequest, HttpServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        filterChain.doFilter(servletRequest, servletResponse);
    }

    /**
     * 是否需要过滤
     */
    private boolean isMustFilter(final String requestUrl) {

        // 检查不需要过滤的url
        for (String s : this.noFilterUrlList) {
            // The text before the first * is tried as a literal prefix, then the whole entry as an
            // exact string or regex. For example, "/v2/.*" gives the prefix "/v2/.", so
            // "/v2/api-docs" fails the prefix test but matches the regex. "/doc.html" has no *, so
            // its prefix test also excludes "/doc.html2".
            int index = s.indexOf("*");
            String pre;

            if (index == -1) {
                pre = s;
            } else {
                pre = s.substring(0, index);
            }

            // A pattern also counts as a regular expression, e.g. ".*\\.js", but not for a URL with
            // path parameters: "/a;x.js" is served as "/a".
            if (requestUrl.startsWith(pre)) {
                return false;
            } else if (Objects.equals(s, requestUrl) || !requestUrl.contains(";") && requestUrl.matches(s)) {
                return false;
            }
        }

        // No entry matched, so the subclass check runs.
        return true;
    }

    /**
     * Called only for filtered URLs using an allowed method; it must call the chain itself, or the
     * request stops there.
     */
    protected abstract void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain filterChain) throws IOException, ServletException;


    /**
     * 过滤失败后内容
     */
    protected void doFailFilter(String code, String message, HttpServletResponse response) throws IOException {
        // The status code is left as it was, so failure shows only in the body's code field. The
        // writer is closed, and callers must not continue the chain afterwards.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=utf-8");

        // 过滤失败返回
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("message", message);
        String s = jsonObject.toString();

        log.error(s);

        response.getWriter().write(s);
        response.getWriter().close();
    }


}
