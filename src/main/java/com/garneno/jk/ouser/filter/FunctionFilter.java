/*
 * Permission filter that lets a request through only when its context-stripped URL is one of the
 * current employee's function paths. Open-API requests skip the check; for all others the company
 * id is first put into SystemContext. Scripts, pages, styles and some public paths are excluded by
 * patterns added in the constructor.
 */
package com.garneno.jk.ouser.filter;

import com.garneno.jk.ouser.api.EmployeeContainer;
import com.garneno.jk.ouser.api.OpenApiContainer;
import com.garneno.jk.ouser.api.SystemContext;
import com.garneno.jk.ouser.service.OuserFilterService;
import com.calvatro.user.client.model.dto.FunctionInfo;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * 接口权限过滤器.
 * 过滤URL权限
 */
@Component("jkFunctionFilter")
public class FunctionFilter extends AbstractFilter implements Filter {

    @Resource
    private OuserFilterService ouserFilterService;

    public FunctionFilter() {
        // For these regex entries the text before * is ".", so the prefix test never matches a
        // path starting with /, and the regex decides.
        super.noFilterUrlList.add(".*\\.js");
        super.noFilterUrlList.add(".*\\.html");
        super.noFilterUrlList.add(".*\\.css");
        super.noFilterUrlList.add("/interface-ui/.*");
        super.noFilterUrlList.add("/public/server/.*");
    }

    @Override
    public void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain) throws IOException, ServletException {

        if (OpenApiContainer.isOpenApiRequest()) {
            chain.doFilter(req, resp);
            return;
        } else {
            // parseLong throws NumberFormatException for a non-numeric company id, which
            // AbstractFilter logs and rethrows.
            SystemContext.setCompanyId(Long.parseLong(ouserFilterService.getCompanyId()));
        }


        String requestUri = getRequestUrl(req);

        FunctionInfo functionInfo = EmployeeContainer.getFunctionInfo();
        // This is an exact string match, so /api/x/ does not count as /api/x. A missing function
        // info or path set is denied the same way as a missing path, with code "98" and no chain
        // call.
        if (functionInfo == null ||
                functionInfo.getFunctionPaths() == null ||
                !functionInfo.getFunctionPaths().contains(requestUri)) {
            this.log.debug("Auth failed: {}", req.getRequestURL());
            doFailFilter("98", "没有权限执行此操作！", resp);
        } else {
            chain.doFilter(req, resp);
        }
    }

}
