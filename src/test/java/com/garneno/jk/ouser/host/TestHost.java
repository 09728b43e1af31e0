/*
 * Gives the filter tests three endpoints whose answers show what the filters left in the
 * containers. /api/hello echoes the ut value. /api/echo joins the body, the open API flag and the
 * app key with '|'. /fail throws.
 */
package com.garneno.jk.ouser.host;

import com.garneno.jk.ouser.api.EmployeeContainer;
import com.garneno.jk.ouser.api.OpenApiContainer;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The host of the tests: it has the library on its classpath and nothing more than three endpoints.
 */
@SpringBootApplication
@RestController
public class TestHost {

    @GetMapping("/api/hello")
    public String hello() {
        return "hello " + EmployeeContainer.getUt();
    }

    @GetMapping("/fail")
    public String fail() {
        throw new IllegalStateException("handler failed");
    }

    @PostMapping("/api/echo")
    public String echo(@RequestBody String body) {
        boolean openApi = OpenApiContainer.isOpenApiRequest();
        // The authorization is read only for open API requests, so an ordinary call ends in the
        // text null.
        return body + "|" + openApi + "|" + (openApi ? OpenApiContainer.getAuthorization().getAppKey() : null);
    }
}
