/*
 * Static access point for the current user's data. The user id comes from a cached UserCookie,
 * found under the ticket that OuserFilterService reports. The UserInfo is then cached by that id,
 * with a loader that asks the service for employee info. Before the lookup, a company id missing
 * from SystemContext is filled in from the service.
 */
package com.garneno.jk.ouser.api;

import com.garneno.jk.ouser.model.enums.EmployeeContainerCacheKeyEnum;
import com.garneno.jk.ouser.service.OuserFilterService;
import com.garneno.jk.ouser.util.CacheCommUtils;
import com.calvatro.user.client.model.dto.CacheInfo;
import com.calvatro.user.client.model.dto.UserCookie;
import com.calvatro.user.client.model.dto.UserInfo;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * @Description: 用户容器, 主要针对于获取用户信息或者C端用户信息的场景。
 */
public class UserContainer {

    private static OuserFilterService ouserFilterService;

    /**
     * getUserInfo
     *
     * @return {@link UserInfo}
     */
    public static UserInfo getUserInfo() {
        Long userId = getUserId();
        if (userId == null) {
            return null;
        }
        // The info is cached under the user id plus USER_KEY's suffix, so id 42 gives "42"
        // followed by that suffix, using the service's timeout.
        return getFromCache(EmployeeContainerCacheKeyEnum.USER_KEY, userId, () -> ouserFilterService.getEmployeeInfo(userId));
    }

    /**
     * getUserId
     *
     * @return {@link Long}
     */
    public static Long getUserId() {
        // 处理 companyId
        if (SystemContext.getCompanyId() == null) {
            // The service's company id string is parsed as a long, so a non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            SystemContext.setCompanyId(Long.parseLong(ouserFilterService.getCompanyId()));
        }

        Optional<UserCookie> userCookie = getUserCookie(ouserFilterService.getUt());

        return userCookie.map(UserCookie::getUserId)
                .orElse(null);
    }

    /**
     * getUserCookie
     *
     * @param ut userTicket
     * @return {@link Optional< UserCookie>}
     */
    private static Optional<UserCookie> getUserCookie(String ut) {
        UserCookie result = null;
        if (ut != null) {
            String cacheKey = ut + EmployeeContainerCacheKeyEnum.COOKIE_KEY.getKey();
            // The loader returns null, so a cookie is found only if it is already cached under
            // this key; on a miss the Optional is empty and getUserId returns null.
            result = CacheCommUtils.getAndLoadByCompanyId(cacheKey, null, () -> null);
        }
        return Optional.ofNullable(result);
    }

    /**
     * getFromCache
     *
     * @param key      key
     * @param userId   userId
     * @param supplier 如果缓存未命中，获取新值提供者
     * @return {@link T}
     */
    private static <T extends CacheInfo> T getFromCache(EmployeeContainerCacheKeyEnum key, Long userId, Supplier<T> supplier) {
        String cacheKey = userId + key.getKey();
        return CacheCommUtils.getAndLoadByCompanyId(cacheKey, ouserFilterService.getTimeOut(), supplier);
    }

    private void prepareCompanyId() {
        if (SystemContext.getCompanyId() == null) {
            SystemContext.setCompanyId(Long.parseLong(ouserFilterService.getCompanyId()));
        }
    }

    /**
     * setOuserFilterService
     *
     * @param ouserFilterService ouserFilterService
     */
    public static void setOuserFilterService(OuserFilterService ouserFilterService) {
        // This assigns only while the field is null, so the service stored by the
        // auto-configuration is kept.
        if (UserContainer.ouserFilterService == null) {
            UserContainer.ouserFilterService = ouserFilterService;
        }
    }

}
