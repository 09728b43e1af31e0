package com.garneno.jk.ouser.api;

import com.garneno.jk.ouser.service.OuserFilterService;
import com.garneno.jk.ouser.util.CacheCommUtils;
import com.calvatro.user.client.model.dto.AuthorizationDTO;
import com.calvatro.user.client.model.dto.CacheSet;

import java.util.Collections;
import java.util.Set;

/**
 * Static helpers for open API requests. A request counts as open API when an access token is
 * present in SystemContext.
 */
public class OpenApiContainer {
    /**
     * Token query cache key
     */
    private static final String TOKEN_CACHE_KEY = "token_";

    /**
     * Store query cache key
     */
    private static final String STORE_CACHE_KEY = "store_";

    /**
     * Warehouse query cache key
     */
    private static final String WAREHOUSE_CACHE_KEY = "warehouse_";

    /**
     * Merchant query cache key
     */
    private static final String MERCHANT_CACHE_KEY = "merchant_";

    /**
     * Open api access token context key
     */
    public static final String OPEN_API_ACCESS_TOKEN = "OPEN_API_ACCESS_TOKEN";

    static final String OPEN_API_PERMISSION_CACHE_KEY = "OPEN_API_PERMISSION";

    private OpenApiContainer() {
    }


    private static OuserFilterService ouserFilterService;


    /**
     * Is open api request boolean
     *
     * @return the boolean
     */
    public static boolean isOpenApiRequest() {
        return SystemContext.get(OPEN_API_ACCESS_TOKEN) != null;
    }

    /**
     * Get authorization cache info
     *
     * @return the authorization cache info
     */
    public static AuthorizationDTO getAuthorization() {
        // With no token in context the key becomes "token_null", because Java string concatenation
        // turns null into "null".
        return queryAuthorization(SystemContext.get(OPEN_API_ACCESS_TOKEN));
    }


    /**
     * Query authorization cache info
     *
     * @param accessToken the access token
     * @return the authorization cache info
     */
    public static AuthorizationDTO queryAuthorization(String accessToken) {
        // One cache entry per token, e.g. token "xyz" gives key "token_xyz".
        String cacheKey = TOKEN_CACHE_KEY + accessToken;
        return CacheCommUtils.getAndLoadByCompanyId(cacheKey, ouserFilterService.getTimeOut(), () -> ouserFilterService.queryAuthorization(accessToken));
    }

    /**
     * Get open api url permission set
     *
     * @return Set<String>
     */
    public static Set<String> getOpenApiUrlPermissions() {
        // Fixed key that is not tied to any token or ticket, so every caller reads the same entry.
        CacheSet<String> cacheSet = CacheCommUtils.getAndLoadByCompanyId(OPEN_API_PERMISSION_CACHE_KEY, ouserFilterService.getTimeOut(), () -> ouserFilterService.getOpenApiPermissions());
        // A missing entry becomes an empty set, so callers never get null from this branch.
        if (cacheSet == null) {
            return Collections.emptySet();
        }
        return cacheSet.getSet();
    }

    /**
     * setOuserFilterService
     *
     * @param ouserFilterService ouserFilterService
     */
    public static void setOuserFilterService(OuserFilterService ouserFilterService) {
        // Keeps the first non-null service. Later calls are ignored.
        if (OpenApiContainer.ouserFilterService == null) {
            OpenApiContainer.ouserFilterService = ouserFilterService;
        }
    }

}
