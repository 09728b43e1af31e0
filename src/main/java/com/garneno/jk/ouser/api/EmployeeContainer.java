/*
 * Static access point for the current employee, keyed by the user ticket held in SystemContext.
 * The ticket is resolved to a UserCookie through the cache, and the cookie's own ticket then keys
 * the cached FunctionInfo. On a miss, each lookup loads its value through the OuserFilterService
 * that the auto-configuration stores once. Open-API URL permissions are handed off to
 * OpenApiContainer.
 */
package com.garneno.jk.ouser.api;

import com.garneno.jk.ouser.model.constants.OuserFilterConstants;
import com.garneno.jk.ouser.model.enums.EmployeeContainerCacheKeyEnum;
import com.garneno.jk.ouser.service.OuserFilterService;
import com.garneno.jk.ouser.util.CacheCommUtils;
import com.calvatro.user.client.model.dto.CacheInfo;
import com.calvatro.user.client.model.dto.FunctionInfo;
import com.calvatro.user.client.model.dto.UserCookie;

import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 员工容器
 */
public class EmployeeContainer {

    protected static Logger logger = LoggerFactory.getLogger(EmployeeContainer.class);

    private static OuserFilterService ouserFilterService;

    private EmployeeContainer() {
    }

    public static String getUt() {
        return SystemContext.get(OuserFilterConstants.UT_KEY);
    }

    public static void setUt(String ut) {
        // An existing ticket is only logged as an error; a non-null argument still replaces it,
        // and a null argument leaves the context unchanged.
        if (SystemContext.get(OuserFilterConstants.UT_KEY) != null) {
            logger.error("ut has exist");
        }
        if (ut != null) {
            SystemContext.put(OuserFilterConstants.UT_KEY, ut);
        }
    }

    /**
     * 获取功能点
     *
     * @return {@link FunctionInfo}
     */
    public static FunctionInfo getFunctionInfo() {
        // A missing ticket or cookie yields null; otherwise the function info is cached under the
        // cookie's ticket plus FUNCTION_KEY's suffix, using the service's timeout.
        return getUserCookieOptional()
                .map(i -> getFromCacheByUt(EmployeeContainerCacheKeyEnum.FUNCTION_KEY, i.getUt(), () -> ouserFilterService.getFunctionInfo(i.getUt())))
                .orElse(null);
    }

    /**
     * Get open api url permission set
     *
     * @return Set<String>
     */
    public static Set<String> getOpenApiUrlPermissions() {
        return OpenApiContainer.getOpenApiUrlPermissions();
    }

    /**
     * getFromCacheByUt
     *
     * @param key      key
     * @param ut       userTicket
     * @param supplier 如果缓存未命中，获取新值提供者
     * @return {@link T}
     */
    private static <T extends CacheInfo> T getFromCacheByUt(EmployeeContainerCacheKeyEnum key, String ut, Supplier<T> supplier) {
        // The key is the raw ticket followed by the enum's suffix, so ticket T with suffix S gives
        // key TS, and different kinds of data for one ticket get separate keys.
        String cacheKey = ut + key.getKey();
        return CacheCommUtils.getAndLoadByCompanyId(cacheKey, ouserFilterService.getTimeOut(), supplier);
    }

    /**
     * getUserCookieOptional
     *
     * @return {@link Optional<UserCookie>}
     */
    private static Optional<UserCookie> getUserCookieOptional() {
        String ut = getUt();
        if (ut != null) {
            return getUserCookieOptional(ut);
        }
        return Optional.empty();
    }

    /**
     * getUserCookieOptional
     *
     * @param ut userTicket
     * @return {@link Optional<UserCookie>}
     */
    private static Optional<UserCookie> getUserCookieOptional(String ut) {
        UserCookie result = null;
        if (ut != null) {
            String cacheKey = ut + EmployeeContainerCacheKeyEnum.COOKIE_KEY.getKey();
            // Unlike the function info lookup, this passes null instead of the service timeout; on
            // a miss the cookie is loaded by ticket from the service.
            result = CacheCommUtils.getAndLoadByCompanyId(cacheKey, null, () -> ouserFilterService.getEmployeeCookieByUt(ut));
        }
        return Optional.ofNullable(result);
    }

    /**
     * setOuserFilterService
     *
     * @param ouserFilterService ouserFilterService
     */
    public static void setOuserFilterService(OuserFilterService ouserFilterService) {
        // This assigns only while the field is still null, so later calls cannot replace the
        // service stored first.
        if (EmployeeContainer.ouserFilterService == null) {
            EmployeeContainer.ouserFilterService = ouserFilterService;
        }
    }

}
