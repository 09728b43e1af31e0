/*
 * Holds cache configuration key patterns and exposes the compression threshold as a string.
 * getCompressThresholdFromOcc copies RCodeHandler.compressThreshold on its first call. It then
 * keeps returning that same string, so later changes to the source value are not seen.
 */
package com.garneno.jk.ouser.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheConfigUtil {

    private static Logger logger = LoggerFactory.getLogger(CacheConfigUtil.class);

    private static final String GLOBAL_CONFIG_PATH_KEY = "${global.config.path}";
    public static final String OCACHE_LOAD_HISTORY_PROPERTIES = "ocache_load_history.properties";
    private static final String CACHE_TYPE = "ocache.%stype";
    private static final String CACHE_PASSWORD = "ocache.%s.password";
    private static final String CACHE_SERVERS = "ocache.%s%s.servers";
    private static final String CACHE_COMPRESS_THRESHOLD = "ocache.compressThreshold";
    private static final String CACHE_CONFIG_PATH = "ocache/cluster.properties";
    private static String compressThreshold = null;

    /**
     * 获取缓存压缩阈值，默认4096
     */
    public static String getCompressThresholdFromOcc(){
        // The cached string is filled lazily. The check is not synchronized, so concurrent first
        // calls may each assign it.
        if(compressThreshold == null){
            compressThreshold = String.valueOf(RCodeHandler.compressThreshold);
        }
        return compressThreshold;
    }
}
