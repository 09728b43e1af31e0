/*
 * Spring configuration, active unless the property ddjk.ody.ouser.enable is set to something other
 * than "true". It scans the filter, service and DAO packages, imports the Redis setup and
 * registers three servlet filters from OuserConfig. The login filter covers the union of the
 * login-only and shared include patterns, while the function and OpenAPI filters cover only the
 * shared include patterns. Their orders are the configured base, base plus one and base plus two,
 * so the login filter runs first. Once Spring supplies the application context, the
 * OuserFilterService bean is stored in the static holders used by the cache utility and the
 * containers.
 */
package com.garneno.jk.ouser;

import com.garneno.jk.ouser.api.EmployeeContainer;
import com.garneno.jk.ouser.api.OpenApiContainer;
import com.garneno.jk.ouser.api.UserContainer;
import com.garneno.jk.ouser.config.OuserConfig;
import com.garneno.jk.ouser.filter.FunctionFilter;
import com.garneno.jk.ouser.filter.LoginFilter;
import com.garneno.jk.ouser.filter.OpenApiFilter;
import com.garneno.jk.ouser.redis.OuserFilterRedisAutoConfiguration;
import com.garneno.jk.ouser.service.OuserFilterService;
import com.garneno.jk.ouser.util.CacheCommUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * @description: 适配层自动配置
 */
@Configuration
@EnableConfigurationProperties(OuserConfig.class)
@ConditionalOnProperty(prefix = "ddjk.ody.ouser", value = "enable", havingValue = "true", matchIfMissing = true)
@ComponentScan(value = {"com.garneno.jk.ouser.filter", "com.garneno.jk.ouser.service", "com.garneno.jk.ouser.dao"})
@Import(OuserFilterRedisAutoConfiguration.class)
@MapperScan("com.garneno.jk.ouser.dao")
public class AdapterAutoConfiguration implements ApplicationContextAware {

    /**
     * 登录过滤器名称
     */
    private static final String OUSER_LOGIN_FILTER_NAME = "jkOuserLoginFilter";

    /**
     * 功能点过滤器名称
     */
    private static final String OUSER_FUNCTION_FILTER_NAME = "jkFunctionFilter";

    /**
     * OpenApi 过滤器名称
     */
    private static final String OUSER_OPENAPI_FILTER_NAME = "jkOpenApiFilter";

    @Bean
    public FilterRegistrationBean<?> registerLoginFilter(OuserConfig ouserConfig, LoginFilter loginFilter) {
        // The login patterns are merged from two config arrays rather than read directly, so paths
        // listed only under the login patterns are covered by this filter too.
        String[] urlPatterns = this.getLoginUrlPatterns(ouserConfig);

        FilterRegistrationBean<LoginFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(loginFilter);
        //配置过滤器
        registration.addUrlPatterns(urlPatterns);
        registration.setName(OUSER_LOGIN_FILTER_NAME);
        // Spring runs filters with lower order values earlier, so this filter comes before the
        // function filter (base + 1) and the OpenAPI filter (base + 2).
        registration.setOrder(ouserConfig.getFilterOrder());
        return registration;
    }

    @Bean
    public FilterRegistrationBean<?> functionFilter(OuserConfig ouserConfig, FunctionFilter functionFilter) {
        String[] urlPatterns = ouserConfig.getIncludeUrlPatterns();
        FilterRegistrationBean<FunctionFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(functionFilter);
        //配置过滤器
        registration.addUrlPatterns(urlPatterns);
        registration.setName(OUSER_FUNCTION_FILTER_NAME);
        // This order must stay between the login filter's and the OpenAPI filter's; with a base of
        // 0 the three filters run at 0, 1 and 2.
        registration.setOrder(ouserConfig.getFilterOrder() + 1);
        return registration;
    }

    @Bean
    public FilterRegistrationBean<?> openApiFilter(OuserConfig ouserConfig, OpenApiFilter openApiFilter) {
        String[] urlPatterns = ouserConfig.getIncludeUrlPatterns();
        FilterRegistrationBean<OpenApiFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(openApiFilter);
        //配置过滤器
        registration.addUrlPatterns(urlPatterns);
        registration.setName(OUSER_OPENAPI_FILTER_NAME);
        registration.setOrder(ouserConfig.getFilterOrder() + 2);
        return registration;
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this while it initialises this configuration bean, so the service bean is
        // fetched eagerly and pushed into static holders; the containers' static methods need this
        // to have run before they use the service.
        OuserFilterService ouserFilterService = applicationContext.getBean(OuserFilterService.class);
        CacheCommUtils.setOuserFilterService(ouserFilterService);

        //设置上下文环境
        EmployeeContainer.setOuserFilterService(ouserFilterService);
        // Each container's setter assigns only while its field is still null, so the first service
        // stored there stays in place.
        UserContainer.setOuserFilterService(ouserFilterService);
        OpenApiContainer.setOuserFilterService(ouserFilterService);
    }

    /**
     * 获取 url patterns
     *
     * @param ouserConfig 配置类
     * @return url patterns
     */
    private String[] getLoginUrlPatterns(OuserConfig ouserConfig) {
        // Null means that no patterns have been found yet; the LinkedHashSet drops duplicates and
        // keeps the login patterns ahead of the shared ones.
        Set<String> urlPatternsSet = null;
        if (ouserConfig.getLoginIncludeUrlPatterns() != null && ouserConfig.getLoginIncludeUrlPatterns().length > 0) {
            urlPatternsSet = new LinkedHashSet<>(Arrays.asList(ouserConfig.getLoginIncludeUrlPatterns()));
        }
        if (ouserConfig.getIncludeUrlPatterns() != null && ouserConfig.getIncludeUrlPatterns().length > 0) {
            List<String> includeUrlPatternsList = Arrays.asList(ouserConfig.getIncludeUrlPatterns());
            if (urlPatternsSet != null) {
                urlPatternsSet.addAll(includeUrlPatternsList);
            } else {
                urlPatternsSet = new LinkedHashSet<>(includeUrlPatternsList);
            }
        }
        String[] urlPatterns = null;
        // For example, login {"/a","/b"} and include {"/b","/c"} give ["/a","/b","/c"]; if both
        // arrays are null or empty, the method returns null rather than an empty array.
        if (urlPatternsSet != null) {
            urlPatterns = urlPatternsSet.toArray(new String[0]);
        }
        return urlPatterns;
    }
}
