/*
 * Checks the auto-configuration from a running host: the three filter registrations, their order
 * and their URL patterns. It also checks that setting the enable property to false registers none
 * of them. The registrations are injected as a map keyed by bean name, so each is looked up by
 * that name.
 */
package com.garneno.jk.ouser;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.jk.ouser.filter.FunctionFilter;
import com.garneno.jk.ouser.filter.LoginFilter;
import com.garneno.jk.ouser.filter.OpenApiFilter;
import com.garneno.jk.ouser.host.TestHost;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ConfigurableApplicationContext;

class AdapterAutoConfigurationTest extends HostTestSupport {

    @Autowired
    private Map<String, FilterRegistrationBean<?>> registrations;

    @Test
    void registersTheThreeFiltersInOrderOnTheConfiguredPatterns() {
        FilterRegistrationBean<?> login = registrations.get("registerLoginFilter");
        FilterRegistrationBean<?> function = registrations.get("functionFilter");
        FilterRegistrationBean<?> openApi = registrations.get("openApiFilter");

        assertThat(login.getFilter()).isInstanceOf(LoginFilter.class);
        assertThat(function.getFilter()).isInstanceOf(FunctionFilter.class);
        assertThat(openApi.getFilter()).isInstanceOf(OpenApiFilter.class);
        // Orders 1, 2 and 3 put the login check before the function check, and the function check
        // before the open API check.
        assertThat(new int[] {login.getOrder(), function.getOrder(), openApi.getOrder()}).containsExactly(1, 2, 3);
        assertThat(login.getUrlPatterns()).containsExactly("/*", "/api/*");
        assertThat(function.getUrlPatterns()).containsExactly("/api/*");
        assertThat(openApi.getUrlPatterns()).containsExactly("/api/*");
        // No ticket is sent, so the login filter refuses /api/hello before the controller runs.
        assertThat(get("/api/hello").getBody()).contains("NoLoginBusinessException");
    }

    @Test
    void registersNothingWhenDisabled() {
        // A separate context on its own random port, closed by try-with-resources, so the shared
        // test context keeps its filters.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(TestHost.class)
                .properties("ddjk.ody.ouser.enable=false", "server.port=0").run()) {
            assertThat(context.getBeansOfType(FilterRegistrationBean.class)).doesNotContainKeys(
                    "registerLoginFilter", "functionFilter", "openApiFilter");
            assertThat(context.getBeansOfType(LoginFilter.class)).isEmpty();
        }
    }
}
