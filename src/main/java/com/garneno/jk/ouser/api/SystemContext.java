/*
 * Keeps a per-thread map of string keys to string values, reached only through static methods, so
 * code running on one thread can share values without passing them along. The map is created
 * lazily by the first put on a thread and stays until clean removes it. The company id is stored
 * in it as decimal text under its own key, and getCompanyId parses it back.
 */
package com.garneno.jk.ouser.api;

import java.util.HashMap;
import java.util.Map;

public class SystemContext {
    private static String COMPANY_ID_KEY = "companyId_";
    private static String USER_ID = "userId_";
    private static String USER_NAME = "userName_";
    private static String LOCALE = "locale_";
    private static String CHANNEL_ID = "channelId";

    /**
     * One map per thread: get and getContextMap return null on a thread that has not called put
     * yet, or after clean.
     */
    private static transient ThreadLocal<Map<String, String>> contextMap = new ThreadLocal<Map<String, String>>();
    private static Integer MAX_CAPACITY = 200;
    private static Integer MAX_SIZE = Integer.MAX_VALUE;

    public static Map<String, String> getContextMap() {
        return contextMap.get();
    }

    public static String get(String key) {
        Map<String, String> map = contextMap.get();
        return map == null ? null : map.get(key);
    }

    public static void put(String key, String value) {
        Map<String, String> map = contextMap.get();
        if (map == null) {
            map = new HashMap<String, String>();
            contextMap.set(map);
        }
        map.put(key, value);
    }

    public static Long getCompanyId() {
        String companyId = get(COMPANY_ID_KEY);
        // Parses the stored text, so 42L set through setCompanyId is stored as "42" and read back
        // as 42; other text put under this key makes Long.valueOf throw NumberFormatException.
        return companyId == null ? null : Long.valueOf(companyId);
    }

    public static void setCompanyId(Long companyId) {
        put(COMPANY_ID_KEY, companyId == null ? null : companyId.toString());
    }

    /**
     * Empties this thread's map, so nothing of one request is left for the next on the same thread.
     */
    public static void clean() {
        contextMap.remove();
    }

}
