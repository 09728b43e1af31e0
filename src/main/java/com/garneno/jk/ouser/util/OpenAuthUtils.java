/*
 * Signs and verifies request parameters with an MD5 digest. verifySign calls generateSign.
 * generateSign joins the sorted parameters with toParamLinks, appends the body and then appSecret,
 * and hashes the result into uppercase hex. The incoming sign is compared against that value in
 * constant time. shadowShow masks the middle of the text logged before signing, and that logged
 * text never includes appSecret.
 */
package com.garneno.jk.ouser.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验签工具类
 *
 */
public class OpenAuthUtils {

    private static Logger logger = LoggerFactory.getLogger(OpenAuthUtils.class);

    private static final String SIGN = "sign";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 对接口的请求参数列表计算签名并校验
     *
     * @param params    请求参数列表
     * @param body      请求的body参数
     * @param appSecret 秘钥
     * @return 校验是否成功
     */
    public static boolean verifySign(Map<String, Object> params, String body, String appSecret) {
        // A request without a sign parameter fails at once, without hashing.
        Object paramSign = params.get(SIGN);
        if (paramSign == null) {
            return false;
        }

        try {
            String expectedSign = generateSign(params, body, appSecret);
            // A non-String sign fails. The comparison is case-sensitive against the uppercase
            // digest.
            return paramSign instanceof String
                    && MessageDigest.isEqual(((String) paramSign).getBytes(StandardCharsets.UTF_8),
                    expectedSign.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure while signing counts as a failed verification rather than an error.
            logger.error("sign error", e);
            return false;
        }
    }

    /**
     * 对参数生成签名
     *
     * @param params    请求参数列表
     * @param body      请求的body参数
     * @param appSecret 秘钥
     * @return 生成的签名字符串
     */
    public static String generateSign(Map<String, Object> params, String body, String appSecret) throws Exception {
        if (body == null) {
            body = "";
        }
        String unsignedContext = toParamLinks(params) + body;
        String context = unsignedContext + appSecret;
        // Masking starts at length/3 and covers length - length/3 - 10 characters. For a
        // 30-character string, characters 10 to 19 become stars. Strings of 15 characters or fewer
        // get a non-positive length and are logged unmasked.
        logger.info("待签名字符：{}", shadowShow(unsignedContext, (unsignedContext.length() / 3), (unsignedContext.length() - (unsignedContext.length() / 3) - 10), "*"));
        String ret = DigestUtils.md5Hex(context.getBytes(DEFAULT_CHARSET)).toUpperCase();
        logger.info("生成的签名是:{}", ret);
        return ret;
    }

    private static String toParamLinks(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        // Keys are sorted in natural String order, so uppercase letters come before lowercase
        // ones.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder prestr = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Keys that are empty, or are "sign" in any letter case, are left out.
            if (key == null || ("").equals(key) || SIGN.equalsIgnoreCase(key)) {
                continue;
            }

            Object value = params.get(key);
            // Null and empty values are skipped, and other values are appended via toString. For
            // example, {b=2, a=1, sign=X} gives "a=1&b=2".
            if (value == null || ("").equals(value)) {
                continue;
            }

            prestr.append(key).append("=").append(value).append("&");
        }
        if (prestr.length() > 0) {
            // Drops the trailing '&'.
            prestr.setLength(prestr.length() - 1);
        }
        return prestr.toString();
    }

    /**
     * 对字符串指定位置的字符加星号处理
     *
     * @param content         处理内容
     * @param startPos        开始位置，从1开始
     * @param shadowLength    多少位星号
     * @param shadowCharactor 阴影填充字符
     */
    public static String shadowShow(String content, Integer startPos, Integer shadowLength, String shadowCharactor) {
        if (shadowLength == null || shadowLength <= 0) {
            return content;
        }

        if (startPos == null || startPos < 1) {
            startPos = 1;
        }

        if (content == null || content.length() < startPos) {
            return content;
        }

        // The mask is clipped at the end of the string. With length 10, start 8 and a requested 5,
        // the mask shrinks to 3 and covers characters 8 to 10.
        if (content.length() < (startPos + shadowLength - 1)) {
            shadowLength = (shadowLength - ((startPos + shadowLength - 1) - content.length()));
        }

        // startPos is 1-based, so the prefix keeps startPos - 1 characters.
        return content.substring(0, (startPos - 1)) + generateFixedLengthShadow(shadowLength, shadowCharactor) + content.substring((startPos + shadowLength - 1));
    }


    private static String generateFixedLengthShadow(Integer shadowLenght, String shadowCharactor) {
        StringBuilder shadowStr = new StringBuilder("");
        // The fill string is repeated as a whole, so a multi-character fill makes the output
        // longer than the input.
        for (int pos = 0; pos < shadowLenght; pos++) {
            shadowStr.append(shadowCharactor);
        }

        return shadowStr.toString();
    }
}
