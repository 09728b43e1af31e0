/*
 * Turns a Hessian string value back into a BigInteger and reports BigInteger as the type it
 * produces.
 */
package com.garneno.jk.ouser.util;

import java.math.BigInteger;

import com.caucho.hessian.io.AbstractStringValueDeserializer;

public class BigIntegerDeserializer extends AbstractStringValueDeserializer {
    public Class getType() {
        return BigInteger.class;
    }

    @Override
    protected Object create(String value) {
        return new BigInteger(value);
    }
}
