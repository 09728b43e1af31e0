/*
 * Wraps a servlet request so its body is read once in the constructor. The body can then be taken
 * as a UTF-8 string and still be read again by later filters and by the handler. Each
 * getInputStream call hands out a fresh stream over the same byte array, and getReader builds on
 * it, so no two readers share a position.
 */
package com.garneno.jk.ouser.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Reads the request body once, so that it can be signed here and still be read again downstream.
 */
public class OpenApiRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    public OpenApiRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // This reads the original stream to its end, so from here on the body can only be read
        // through this wrapper.
        this.body = StreamUtils.copyToByteArray(request.getInputStream());
    }

    public String getBody() {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public ServletInputStream getInputStream() {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return inputStream.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking reads are not offered; the body is already in memory, which is why
                // isReady returns true.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return inputStream.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
    }
}
