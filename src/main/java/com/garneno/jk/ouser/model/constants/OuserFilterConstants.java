/*
 * Shared string and integer constants for key names, a URL separator and prefix, a default
 * merchant code, a success code and an initial map size.
 */
package com.garneno.jk.ouser.model.constants;

public class OuserFilterConstants {
    /**
     * Private constructor so the class is never instantiated.
     */
    private OuserFilterConstants(){

    }

    public static final Integer INIT_MAP_SIZE = 8;

    public static final String UT_COOKIE_KEY = "ut";

    public static final String URL_SPLIT_KEY = ".";

    public static final String UT_KEY = "UserTicket";

    public static final String ENABLED_LOCAL_CACHE = "enabledLocalCache";

    public static final String URL_PREFIX = "//";

    public static final String DEFAULT_MERCHANT_CODE = "defaultMerchant";

    public static final String SUCCESS_CODE = "0";
}
