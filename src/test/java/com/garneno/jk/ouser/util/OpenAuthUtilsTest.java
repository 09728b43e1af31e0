/*
 * Pins the sign format through generateSign and verifySign. Parameters are sorted by name, with
 * empty values and the sign itself left out. The body follows, then the secret, and the result is
 * in upper-case hex.
 */
package com.garneno.jk.ouser.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OpenAuthUtilsTest {

    @Test
    void signsSortedNonEmptyParametersThenBodyThenSecret() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        params.put("sign", "9102410EF74C036152BC396E3F3F994D");
        // md5("a=1&b=2{\"x\":1}s")
        assertThat(OpenAuthUtils.generateSign(params, "{\"x\":1}", "s")).isEqualTo("9102410EF74C036152BC396E3F3F994D");
        assertThat(OpenAuthUtils.verifySign(params, "{\"x\":1}", "s")).isTrue();
        assertThat(OpenAuthUtils.verifySign(params, "{\"x\":2}", "s")).isFalse();
        params.remove("sign");
        // With no sign parameter there is nothing to compare against, so verification fails even
        // for the right body.
        assertThat(OpenAuthUtils.verifySign(params, "{\"x\":1}", "s")).isFalse();
        params.clear();
        // md5("s"): no parameters and no body
        assertThat(OpenAuthUtils.generateSign(params, null, "s")).isEqualTo("03C7C0ACE395D80182DB07AE2C30F034");
    }
}
