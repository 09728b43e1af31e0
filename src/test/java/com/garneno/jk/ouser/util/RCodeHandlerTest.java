/*
 * Checks RCodeHandler's byte format. Each encoding starts with a four-byte flag, and simple values
 * round-trip under the flag that getMarkerFlag gives. Other objects go through Hessian, compressed
 * once they are large. The batch forms skip null entries, and the map form drops entries with null
 * values.
 */
package com.garneno.jk.ouser.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

import com.calvatro.user.client.model.dto.FunctionInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RCodeHandlerTest {

    private static int flagOf(byte[] bytes) {
        // ByteBuffer reads big-endian by default, so this returns the int in the first four bytes.
        return ByteBuffer.wrap(bytes).getInt();
    }

    @Test
    void eachTypedValueRoundTripsUnderItsOwnFlag() throws Exception {
        Object[] values = {(byte) 7, true, false, 42, 42L, 'c', "s", 1.5f, (short) 3, 2.5d, new Date(1000L)};
        for (Object value : values) {
            byte[] encoded = RCodeHandler.encode(value);
            assertThat(flagOf(encoded)).isEqualTo(RCodeHandler.getMarkerFlag(value));
            // isEqualTo also compares types here, so 42 must come back as an Integer and 42L as a
            // Long.
            assertThat(RCodeHandler.decode(encoded)).isEqualTo(value);
        }
        assertThat(RCodeHandler.decode(RCodeHandler.encode((Object) new StringBuffer("sb"))).toString()).isEqualTo("sb");
        assertThat(RCodeHandler.decode(RCodeHandler.encode((Object) new StringBuilder("sb"))).toString()).isEqualTo("sb");
        assertThat((byte[]) RCodeHandler.decode(RCodeHandler.encode((Object) new byte[] {1, 2}))).containsExactly(1, 2);
        assertThat(RCodeHandler.decode(RCodeHandler.encode("x", false), false)).isEqualTo("x");
        assertThat(RCodeHandler.decode((byte[]) null)).isNull();
    }

    @Test
    void otherObjectsGoThroughHessianAndAreGzippedPastTheThreshold() throws Exception {
        FunctionInfo small = new FunctionInfo();
        small.setFunctionCodes(",a,");
        small.setFunctionPaths(Collections.singleton("/a"));
        byte[] encoded = RCodeHandler.encode(small);
        // Flag 8 is what the test expects for a small object encoded through Hessian.
        assertThat(flagOf(encoded)).isEqualTo(8);
        FunctionInfo decoded = (FunctionInfo) RCodeHandler.decode(encoded);
        assertThat(decoded.getFunctionCodes()).isEqualTo(",a,");
        assertThat(decoded.getFunctionPaths()).containsExactly("/a");

        Set<String> paths = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            paths.add("/api/path/" + i);
        }
        FunctionInfo big = new FunctionInfo();
        big.setFunctionPaths(paths);
        encoded = RCodeHandler.encode(big);
        assertThat(flagOf(encoded)).isEqualTo(10);
        // A thousand paths push the Hessian form past the threshold, so it is stored under flag 10
        // and must come out shorter than plain Hessian.
        assertThat(encoded.length).isLessThan(StreamUtil.serializeByHessian(big).length);
        assertThat(((FunctionInfo) RCodeHandler.decode(encoded)).getFunctionPaths()).isEqualTo(paths);
    }

    @Test
    void batchMapSetAndListForms() throws Exception {
        byte[][] batch = RCodeHandler.encode(true, 1, null, "a");
        // Two arrays from three arguments show the null was skipped; both the list and the set
        // decode give 1 then "a".
        assertThat(batch.length).isEqualTo(2);
        assertThat(RCodeHandler.decode(true, Arrays.asList(batch))).containsExactly(1, "a");
        assertThat(RCodeHandler.decode(true, new LinkedHashSet<>(Arrays.asList(batch)))).containsExactly(1, "a");
        // A batch holding only null throws instead of returning an empty result.
        assertThatThrownBy(() -> RCodeHandler.encode(true, (Object) null)).isInstanceOf(RuntimeException.class);

        Map<Object, Object> map = new HashMap<>();
        map.put("k", 5L);
        map.put("n", null);
        // The key "n", whose value was null, is gone after the round trip.
        assertThat(RCodeHandler.decode(RCodeHandler.encode(map))).containsExactly(entry("k", 5L));
    }
}
