/*
 * Boots a Spring Boot host with two endpoints that report what the library's filters left in the
 * per-request containers. /api/hello returns the employee ticket, the user id and the function
 * codes. /api/echo returns the posted body, whether the call came in as open API, and the app key
 * in that case. Both endpoints build a LinkedHashMap, so the JSON keeps the order in which the
 * keys are put.
 */
package com.garneno.jk.example;

import com.garneno.jk.ouser.api.EmployeeContainer;
import com.garneno.jk.ouser.api.OpenApiContainer;
import com.garneno.jk.ouser.api.UserContainer;
import com.calvatro.user.client.model.dto.AuthorizationDTO;
import com.calvatro.user.client.model.dto.FunctionInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * A host application: the library's filters guard /api/*, and the controller reads the containers.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/api/hello")
    public Map<String, Object> hello() {
        FunctionInfo functionInfo = EmployeeContainer.getFunctionInfo();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ut", EmployeeContainer.getUt());
        result.put("userId", UserContainer.getUserId());
        // The ternary keeps a request with no function info from throwing; functionCodes is then
        // null in the answer.
        result.put("functionCodes", functionInfo == null ? null : functionInfo.getFunctionCodes());
        return result;
    }

    @PostMapping("/api/echo")
    public Map<String, Object> echo(@RequestBody(required = false) String body) {
        boolean openApi = OpenApiContainer.isOpenApiRequest();
        // The authorization is looked up only for an open API request, so an ordinary call answers
        // appKey as null.
        AuthorizationDTO authorization = openApi ? OpenApiContainer.getAuthorization() : null;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("body", body);
        result.put("openApi", openApi);
        result.put("appKey", authorization == null ? null : authorization.getAppKey());
        return result;
    }
}
