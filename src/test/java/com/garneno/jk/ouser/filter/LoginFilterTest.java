/*
 * Drives the login check over HTTP against the ticket that HostTestSupport writes to Redis. The
 * tests cover where the ut value is read from and which source wins. They also cover which methods
 * and URLs are refused or skipped, and how a Bearer token or a front user's key gets through. A
 * refusal shows up as a body containing the exception's name.
 */
package com.garneno.jk.ouser.filter;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.jk.ouser.HostTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class LoginFilterTest extends HostTestSupport {

    private static final String NO_LOGIN = "NoLoginBusinessException";

    @Test
    void loggedInTicketPassesAndOtherIsRefused() {
        assertThat(get("/api/hello?ut=" + UT).getBody()).isEqualTo("hello " + UT);
        assertThat(get("/api/hello?ut=nobody").getBody()).contains(NO_LOGIN);
        assertThat(get("/api/hello").getBody()).contains(NO_LOGIN);
    }

    @Test
    void ticketIsTakenFromParameterThenHeaderThenCookieAndNormalised() {
        // The parameter wins over the header and the header over the cookie. The third call shows
        // that the value is lower-cased and stripped of spaces and tabs before the lookup.
        assertThat(get("/api/hello?ut=" + UT, "ut", "nobody").getBody()).isEqualTo("hello " + UT);
        assertThat(get("/api/hello?ut=nobody", "ut", UT).getBody()).contains(NO_LOGIN);
        assertThat(get("/api/hello", "ut", " ABC 123\t").getBody()).isEqualTo("hello " + UT);
        assertThat(get("/api/hello", "ut", UT, "Cookie", "ut=nobody").getBody()).isEqualTo("hello " + UT);
        assertThat(get("/api/hello", "Cookie", "ut=" + UT).getBody()).isEqualTo("hello " + UT);
    }

    @Test
    void frontUserKeyPassesTheLoginCheck() {
        // A key without the employee_ part still passes the login check; the function check then
        // answers code 98.
        redis.opsForValue().set("{user}_2915_front1_cookie_0", "1");
        // logged in, so the function check answers: front1 is no employee
        assertThat(get("/api/hello?ut=front1").getBody()).contains("\"code\":\"98\"");
    }

    @Test
    void bearerTokenPassesWithoutTicket() {
        assertThat(get("/api/hello", "Authorization", "Bearer token1").getBody()).contains("\"code\":\"98\"");
        // Only the Bearer scheme counts; a Basic header is treated as no login.
        assertThat(get("/api/hello", "Authorization", "Basic token1").getBody()).contains(NO_LOGIN);
    }

    @Test
    void refusesOtherMethodsAndDuplicateCookiesAndPassesExcludedUrls() {
        assertThat(send(HttpMethod.PUT, "/api/hello?ut=" + UT, null).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(send(HttpMethod.DELETE, "/api/hello?ut=" + UT, null).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(get("/api/hello", "Cookie", "ut=" + UT + "; ut=" + UT).getBody()).contains("CookieDuplicateException");
        // These 404s show the paths skipped the login check and reached a host without them, while
        // /other, also unmapped, is refused.
        assertThat(get("/favicon.ico").getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(get("/swagger-ui.html").getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(get("/v2/api-docs").getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(get("/other").getBody()).contains(NO_LOGIN);
    }

    @Test
    void failingHandlerAnswersAnErrorAndNoEmptySuccess() {
        assertThat(get("/fail?ut=" + UT).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
