/*
 * Provides the byte-level helpers that RCodeHandler uses: Hessian serialization through
 * SoaHessianOutput and SoaHessianInput, and gzip compression and decompression, all over in-memory
 * streams. Each method opens its own streams per call and closes them in a finally block, where a
 * close failure is logged rather than rethrown. On the encode path an object is serialized and
 * then gzipped if it is large; on the decode path it is unzipped if flagged and then deserialized.
 * The two pairs must be applied in reverse order of each other.
 */
package com.garneno.jk.ouser.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 序列化、输入输出流操作相关操作。
 */
public class StreamUtil {
    private static Logger logger = LoggerFactory.getLogger(StreamUtil.class);
    /**
     * 使用 hessian 序列化。
     */
    public static byte[] serializeByHessian(Object object) throws Exception {
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        SoaHessianOutput soaHessianOutput = null;
        // Any failure while writing is logged and rethrown wrapped in a checked Exception, so a
        // failed call never returns a partial array.
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            soaHessianOutput = new SoaHessianOutput(byteArrayOutputStream);
            soaHessianOutput.writeObject(object);
            // Flushes before reading the byte stream so that anything the Hessian writer still
            // holds reaches the array.
            soaHessianOutput.flush();
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            logger.error("serializeByHessian exception", e);
            throw new Exception("serializeByHessian exception", e);
        } finally {
            // Closing a ByteArrayOutputStream has no effect on data already taken by toByteArray,
            // so the order of the two closes does not change the result.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    logger.error("serialize byteArrayOutputStream close exception", e);
                }
                byteArrayOutputStream = null;
            }
            if (soaHessianOutput != null) {
                try {
                    soaHessianOutput.close();
                } catch (IOException e) {
                    logger.error("serialize soaHessianOutput close exception", e);
                }
                soaHessianOutput = null;
            }
        }
        return result;
    }

    /**
     * GZIP压缩。
     * @param bytes 需要压缩的字节数组
     * @return byte[] 压缩后的数组
     */
    public static byte[] gzip(byte[] bytes) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        // The buffer starts at the input size and grows if the compressed output turns out larger.
        byteArrayOutputStream = new ByteArrayOutputStream(bytes.length);
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("++++ trying to compress data");
                logger.debug("++++ size prior to compression: " + bytes.length);
            }
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(bytes, 0, bytes.length);
            // finish writes the remaining compressed data and the gzip trailer without closing the
            // stream. Reading the buffer before this would give an incomplete gzip stream.
            gzipOutputStream.finish();
            bytes = byteArrayOutputStream.toByteArray();
            if (logger.isDebugEnabled()) {
                logger.debug("++++ compression succeeded, size after: " + bytes.length);
            }
        } catch (Exception e) {
            // The finally block below still closes both streams before this exception leaves the
            // method.
            throw new Exception("gzip error", e);
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                    byteArrayOutputStream = null;
                } catch (Exception e) {
                    logger.error("gzip byteArrayInputStream close exception", e);
                }
            }
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                    gzipOutputStream = null;
                } catch (Exception e) {
                    logger.error("gzip gzipOutputStream close exception", e);
                }
            }
        }
        return bytes;
    }

    /**
     * 解压缩
     */
    public static byte[] unzip(byte[] bytes) throws RuntimeException {
        // Null input gives null, so callers can pass a missing value straight through.
        if (bytes == null) {
            return null;
        }
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream bos = null;
        byte[] temp = new byte[2048];
        boolean finished = false;
        try {
            bos = new ByteArrayOutputStream(bytes.length);
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
            int length;
            // Reads the decompressed data in 2048-byte chunks until read returns -1; the output
            // buffer starts at the compressed size and grows as needed.
            while ((length = gzipInputStream.read(temp)) != -1) {
                bos.write(temp, 0, length);
            }
            bytes = bos.toByteArray();
            return bytes;
        } catch (Exception e) {
            // Input that is not valid gzip data, including a truncated stream, surfaces here as a
            // RuntimeException wrapping the cause.
            throw new RuntimeException("unzip exception", e);
        } finally {
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                    gzipInputStream = null;
                } catch (Exception e) {
                    logger.error("gzip gzipInputStream close exception", e);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (Exception e) {
                    logger.error("gzip bos close exception", e);
                }
            }
        }
    }

    /**
     * 反序列化。
     * @param bytes 需要反序列化的字节数组
     */
    public static Object deserializeByHessian(byte[] bytes) throws RuntimeException {
        Object object = null;
        // Null or empty input gives null without creating any stream.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        SoaHessianInput soaHessianInput = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            soaHessianInput = new SoaHessianInput(byteArrayInputStream);

            object = soaHessianInput.readObject();
        } catch (IOException e) {
         
                // Only IOException is wrapped here; unchecked exceptions from the Hessian reader
                // pass through unchanged, after the finally block closes the streams.
                logger.error("deserializeByHessian exception", e);
                throw new RuntimeException("deserializeByHessian exception", e);
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                    byteArrayInputStream = null;
                } catch (Exception e) {
                    logger.error("deserialize byteArrayInputStream close exception", e);
                }
            }
            if (soaHessianInput != null) {
                try {
                    soaHessianInput.close();
                    soaHessianInput = null;
                } catch (Exception e) {
                    logger.error("deserialize soaHessianInput close exception", e);
                }
            }
        }
        return object;
    }

}
