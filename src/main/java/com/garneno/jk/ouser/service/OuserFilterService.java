/*
 * Supports login checks, permission lookups and a byte-level Redis cache, combining Redis with the
 * two mappers. isLogin probes Redis for a front-end or employee cookie key built from the pool
 * name, company id, ut and version. getFunctionInfo walks from the employee cookie through
 * departments or roles to function codes and resource paths, dropping anything tied to
 * switched-off menus. finalGet and the put methods store RCodeHandler-encoded values through the
 * shared byte template, so RedisTemplateFactory must have its connection factory set first. getUt
 * reads the ticket from the held request.
 */
package com.garneno.jk.ouser.service;

import com.garneno.jk.ouser.api.SystemContext;
import com.garneno.jk.ouser.config.OuserConfig;
import com.garneno.jk.ouser.dao.OscMapper;
import com.garneno.jk.ouser.dao.OuserMapper;
import com.garneno.jk.ouser.exception.CookieDuplicateException;
import com.garneno.jk.ouser.model.dto.OpenApiPermissionDTO;
import com.garneno.jk.ouser.model.po.Function;
import com.garneno.jk.ouser.redis.RedisTemplateFactory;
import com.garneno.jk.ouser.util.ClusterRedisProxy;
import com.garneno.jk.ouser.util.RCodeHandler;
import com.calvatro.user.client.model.dto.AuthorizationDTO;
import com.calvatro.user.client.model.dto.CacheSet;
import com.calvatro.user.client.model.dto.FunctionInfo;
import com.calvatro.user.client.model.dto.UserCookie;
import com.calvatro.user.client.model.dto.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class OuserFilterService {

    /**
     * Used by the cache methods; its output is logged under the ClusterRedisProxy category rather
     * than this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(ClusterRedisProxy.class);

    private static final Logger log = LoggerFactory.getLogger(OuserFilterService.class);

    private final OuserConfig ouserConfig;

    /**
     * 用户信息存到redis中的前缀，格式为 连接池名称_公司id_前端用户ut_cookie_version
     */
    private final String ouserPrefix;


    /**
     * Suffix for the front-end user key; version 3 gives "_cookie_3", and the employee suffix
     * below gives "_employee_cookie_3".
     */
    private final String cookieKey;

    private final String employeeCookieKey;

    private final String utCookieKey;

    private final String utParamKey;

    /**
     * Ten minutes in seconds, 600, exposed through getTimeOut.
     */
    private static final int TIME_OUT = 10*60;


    @Resource
    private OscMapper oscMapper;

    @Resource
    private OuserMapper ouserMapper;

    private final HttpServletRequest request;

    /**
     * All key parts are fixed from config at construction; the request is kept for getUt, which
     * reads its parameters, headers and cookies.
     */
    public OuserFilterService(OuserConfig ouserConfig, HttpServletRequest request) {

        // Pool name "p" and company id "7" give the prefix "p_7_".
        this.ouserPrefix = ouserConfig.getPoolName() + "_" + ouserConfig.getCompanyId() + "_" ;
        this.cookieKey = "_cookie_" + ouserConfig.getVersion();
        this.employeeCookieKey = "_employee_cookie_" + ouserConfig.getVersion();

        this.utCookieKey = ouserConfig.getUtCookieKey();
        this.utParamKey = ouserConfig.getUtParamKey();

        this.request = request;
        this.ouserConfig = ouserConfig;
    }


    /**
     * 判断用户是否登录，通过ut、companyId、version到redis查找用户信息，为空则表示未登录
     * @return true表示已登录
     */
    public boolean isLogin(String ut) {
        // Returns false when no connection factory has been set, since the string template is only
        // created by setConnectionFactory.
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        if (redisTemplate == null){
            log.error("redisTemplate is not init success");
            return false;
        }
        // The front-end key is checked first. With prefix "p_7_", ut "abc" and version 3 it is
        // "p_7_abc_cookie_3", and the fallback employee key is "p_7_abc_employee_cookie_3".
        String frontUserCacheKey = this.ouserPrefix + ut + this.cookieKey;
        Boolean frontExist = redisTemplate.hasKey(frontUserCacheKey);
        if (frontExist != null && frontExist){
            return true;
        }
        String backendUserCacheKey = this.ouserPrefix + ut + this.employeeCookieKey;
        Boolean backendExist = redisTemplate.hasKey(backendUserCacheKey);
        // A null answer from hasKey counts as not logged in.
        if (backendExist == null) {
            return false;
        }
        return backendExist;
    }



    public int getTimeOut() {
        return TIME_OUT;
    }


    /**
     * 获取第三方接口应用对应权限信息
     *
     * @param accessToken
     */
    public AuthorizationDTO queryAuthorization(String accessToken) {
        // A null or empty token skips the query; the lookup is scoped to the company held in
        // SystemContext.
        if (accessToken == null || "".equals(accessToken) ) {
            return null ;
        }
        return oscMapper.queryAuthorization(accessToken, SystemContext.getCompanyId());
    }


    /**
     * 获取用户权限信息
     *
     * @param ut
     */
    public FunctionInfo getFunctionInfo(String ut) {
        // The mappers are field-injected, so if either is absent the method returns null instead
        // of failing.
        if (oscMapper == null || ouserMapper == null) {
            return null;
        }
        UserCookie cookie = ouserMapper.getEmployeeCookieByUt(ut,SystemContext.getCompanyId());
        if (cookie == null) {
            return null;
        }
        Long userId = cookie.getUserId();
        Integer platformId = cookie.getPlatformId();
        Long companyId = SystemContext.getCompanyId();
        // 查询所有关闭的开关
        List<String> offSwitchers = oscMapper.listOffSwitcherKeys(companyId);
        log.debug("查询关闭的开关，数量为：{}",offSwitchers.size());
        // 通过关闭的开关查询对应的菜单
        List<String> offMenus = offSwitchers.isEmpty() ? new ArrayList<>() : ouserMapper.queryOffMenuList(offSwitchers, companyId);
        log.debug("根据关闭的开关查询关闭的菜单，数量为：{}",offMenus.size());
        // 查询用户信息
        UserInfo userInfo = getEmployeeInfo(userId);
        if (userInfo == null) {
            log.debug("用户不存在！,直接返回");
            return null;
        }
        // operaOn comes from the first field of authConfig in getEmployeeInfo: 0 takes roles from
        // the user's departments, and 1 takes the roles assigned to the user directly.
        List<Long> roleIds;
        // 独立控制功能权限
        if (Objects.equals(userInfo.getOperaOn(), 0)) {
            log.debug("用户没有开启独立功能权限，读取用户所在组织的功能权限");
            // 获取用户拥有的组织
            List<Long> departmentIds = ouserMapper.listDepartmentIdsByUser(userId, companyId);
            log.debug("查询到用户有权限的组织节点{}个", departmentIds.size());
            // A user with no departments gets null, not an empty FunctionInfo.
            if (departmentIds.isEmpty()) {
                log.debug("用户没有任何组织节点的权限，返回");
                return null;
            }
            roleIds = ouserMapper.listRoleIdsByDepartment(departmentIds, companyId);
        } else {
            log.debug("用户开启了独立功能权限，读取用自己的功能权限");
            // 查询所有角色
            roleIds = ouserMapper.listRoleIdsByUser(userId, companyId);
        }
        log.debug("查询到角色id数量{}", roleIds.size());

        // No roles also yields null before any function query runs.
        if (roleIds.isEmpty()) {
            return null;
        }
        // Functions for these roles on the cookie's platform are then filtered to drop any code
        // listed in offMenus.
        List<Function> list = ouserMapper.getFunctionByRoleIds(roleIds,platformId,companyId);
        log.debug("查询到有权限的菜单{}个", list.size());
        // 过滤
        list = list.stream().filter(i -> !offMenus.contains(i.getCode())).collect(Collectors.toList());
        Set<String> pathSet = new HashSet<>();
        // 提取code，放置到set中
        Set<String> codeSet = list.stream().map(Function::getCode).collect(Collectors.toSet());
        // 菜单id不为空才执行
        if (!codeSet.isEmpty()) {
            // 查询所有按钮直接下级的按钮、菜单
            List<Function> buttons = ouserMapper.getUserButtonByParentCode(new ArrayList<>(codeSet), roleIds,platformId,companyId);
            log.debug("查询到菜单下的按钮{}个", buttons.size());
            // 提取code，放置到set中
            buttons.forEach(i -> {
                // codeSet grows with button codes that are not switched off, so the resource query
                // below covers menus and buttons together.
                if (!offMenus.contains(i.getCode())) {
                    codeSet.add(i.getCode());
                }
            });
            // 查询所有按钮下的资源，资源不区分用户和角色
            List<Function> resources = ouserMapper.getAllFunctionByParentCode(new ArrayList<>(codeSet),platformId,companyId);
            log.debug("查询到菜单和按钮下的资源{}个", resources.size());
            // 提取path，放置到set中
            resources.forEach(i -> {
                // A path is kept only when its resource's own code is not switched off; resource
                // codes are never added to codeSet.
                if (!offMenus.contains(i.getCode())) {
                    pathSet.add(i.getPath());
                }
            });
        }
        // 过滤完毕之后重新组装，codeSet拼接为以逗号分隔的字符串
        FunctionInfo functionInfo = new FunctionInfo();
        functionInfo.setPlatformId(platformId);
        if (!codeSet.isEmpty()) {
            // Codes are wrapped in leading and trailing commas, so {A,B} becomes ",A,B,"; set
            // iteration order decides the sequence.
            functionInfo.setFunctionCodes("," + String.join(",", codeSet) + ",");
        } else {
            // An empty set gives an empty string rather than ",,".
            functionInfo.setFunctionCodes("");
        }
        functionInfo.setFunctionPaths(pathSet);
        return functionInfo;
    }

    /**
     * Derives two flags from authConfig, a comma-separated string. The first field sets operaOn
     * and the second sets authOn, each 1 only when it is exactly "1". For "1,0", operaOn is 1 and
     * authOn is 0; a null authConfig sets both to 0.
     */
    public UserInfo getEmployeeInfo(Long userId) {
        if (ouserMapper == null) {
            return null;
        }
        UserInfo byId = ouserMapper.getEmployeeById(userId);
        if (byId == null) {
            return null;
        }
        String authConfig = byId.getAuthConfig();
        log.debug("authConfig：{}",authConfig);
        if (authConfig == null) {
            byId.setAuthOn(0);
            byId.setOperaOn(0);
        } else {
            String[] split = authConfig.split(",");
            byId.setAuthOn(Objects.equals(split[1], "1") ? 1 : 0);
            byId.setOperaOn(Objects.equals(split[0], "1") ? 1 : 0);
        }
        log.debug("authOn：{},operaOn：{}",byId.getAuthOn(),byId.getOperaOn());
        return byId;
    }

    public UserCookie getEmployeeCookieByUt(String ut) {
        UserCookie cookie = ouserMapper.getEmployeeCookieByUt(ut,SystemContext.getCompanyId());
        // A null cookie is returned unchanged.
        setCookieExpiredMinute(cookie);
        return cookie;
    }
    /**
     * The timeout in minutes is the gap between expiration and creation, truncated: a 90-second
     * gap gives 1. If either time is missing, the timeout is left untouched.
     */
    private void setCookieExpiredMinute(UserCookie userCookie){
        if (userCookie == null || userCookie.getExpirationTime() == null || userCookie.getCreateTime() == null) {
            return;
        }
        long time = userCookie.getExpirationTime().getTime() - userCookie.getCreateTime().getTime();
        userCookie.setTimeOut((int)(time/1000/60));
    }


    /**
     * 第三方接口访问权限信息
     * @return
     */
    public CacheSet<String> getOpenApiPermissions(){
        // Collects the company's permitted URLs into a set, so duplicates collapse, and wraps it
        // in a CacheSet.
        List<OpenApiPermissionDTO> openApiPermissions = oscMapper.listOpenApiPermission(SystemContext.getCompanyId());
        Set<String> set = openApiPermissions.stream().map(OpenApiPermissionDTO::getUrl).collect(Collectors.toSet());
        CacheSet<String> cacheSet = new CacheSet<>();
        cacheSet.setSet(set);
        return cacheSet;
    }

    /**
     * Builds the full cache key, so "abc" with version 3 gives "{user}_2915_abc_3". Under Redis
     * Cluster hashing, the braced "{user}" part places every such key in the same slot. A null or
     * empty key throws.
     */
    public String getKey(String key) {
        if (key == null || key.length() == 0) {
            throw new RuntimeException("cache operation key can not be null");
        }

        return "{user}_2915_" + key + "_" + ouserConfig.getVersion();
    }

    /**
     * Reads raw bytes for the encoded key. A Redis error is logged and treated as a miss, and
     * wrapRes turns missing or empty bytes into null.
     */
    public Object finalGet(String realKey){
        RedisTemplate<byte[], byte[]> redisTemplate = RedisTemplateFactory.getInstance().getRedisTemplate();
        byte[] byteValue = null;
        byte[] byteKey = RCodeHandler.encode(realKey);
        // An empty key returns null before any Redis call.
        if (StringUtils.isEmpty(realKey)) {
            logger.error("get operation key can not be null, now return null");
            return null;
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("get operation for key {}", realKey);
            }
            byteValue = redisTemplate.opsForValue().get(byteKey);
        } catch (Exception e) {
            logger.error("get operation  error for key {}", realKey, e);
        }
        return wrapRes(realKey, byteValue);
    }

    /**
     * A decoding failure is logged and also returns null, so callers cannot tell a miss from an
     * undecodable value.
     */
    private Object wrapRes(String realKey, byte[] bytesRes){
        Object object = null;
        if (ArrayUtils.isEmpty(bytesRes)) {
            return null;
        } else {
            try {
                object = RCodeHandler.decode(bytesRes, true);
            } catch (Exception e) {
                logger.error("deserialize for key -->" + realKey + " error", e);
            }
            return object;
        }
    }

    /**
     * Converts seconds to milliseconds, so 30 becomes 30000; null, zero or a negative value means
     * no expiry.
     */
    public boolean finalPut(String key, Object value, Long expireSeconds) {
        Long expiredMilliseconds = null;
        if (expireSeconds != null && expireSeconds > 0L) {
            expiredMilliseconds = expireSeconds * 1000L;
        }
        return finalPutWithExpiredMillisecond(key, value, expiredMilliseconds);
    }

    /**
     * Returns true only when both encodings succeed and the set call completes. A null value or an
     * encoding error returns false without touching Redis.
     */
    public boolean finalPutWithExpiredMillisecond(String key, Object value, Long expiredMilliseconds) {
        RedisTemplate<byte[], byte[]> redisTemplate = RedisTemplateFactory.getInstance().getRedisTemplate();
        boolean isPutOk = false;
        byte[] byteKey = null;
        byte[] byteValue = null;
        if (value == null) {
            logger.error(" operation value can not be null for key-->" + key + ",now return false");
            return isPutOk;
        } else {
            try {
                byteKey = RCodeHandler.encode(key);
                byteValue = RCodeHandler.encode(value, true);
            } catch (Exception e) {
                logger.error("serialize key -->" + key + " found exception , return false for put operation", e);
                return isPutOk;
            }
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(" operation for key-->{}, expire milliseconds-->{}", key, expiredMilliseconds);
            }
            // A null expiry or one under 1 ms stores the value with no expiry.
            if (expiredMilliseconds != null && expiredMilliseconds >= 1L) {
                redisTemplate.opsForValue().set(byteKey, byteValue, expiredMilliseconds, TimeUnit.MILLISECONDS);
            } else {
                redisTemplate.opsForValue().set(byteKey, byteValue);
            }
            isPutOk = true;
        } catch (Exception ex) {
            logger.error(" operation  error for key {}", key, ex);
        }
        return isPutOk;
    }

    public String getCompanyId() {
        return ouserConfig.getCompanyId();
    }


    /**
     * 取ut：参数或请求头优先，否则从cookie中读取，cookie中ut重复时抛出异常
     */
    public String getUt() {
        // A request parameter wins over a header of the same name. Whichever is found is trimmed,
        // lower-cased and stripped of spaces, tabs and line breaks, so " AB c\n" becomes "abc".
        String ut = request.getParameter(utParamKey);
        if (ut == null) {
            ut = request.getHeader(utParamKey);
        }
        if (ut != null) {
            ut = ut.trim();
            ut = ut.toLowerCase();
            ut = ut.replaceAll(" ", "");
            ut = ut.replaceAll("\t", "");
            ut = ut.replaceAll("\r", "");
            ut = ut.replaceAll("\n", "");
            return ut;
        }
        // Cookie values are returned as is, without that normalisation. Name matching ignores
        // case, and a second matching cookie throws CookieDuplicateException. If there are cookies
        // but none match, the result is null.
        Cookie[] cookies = request.getCookies();
        if (cookies != null && cookies.length != 0) {
            boolean utHasFind = false;

            for (Cookie cookie : cookies) {
                if (this.utCookieKey.equalsIgnoreCase(cookie.getName())) {
                    if (utHasFind) {
                        throw new CookieDuplicateException("cookie with ut is duplicate");
                    }

                    ut = cookie.getValue();
                    utHasFind = true;
                }
            }
            return ut;
        }
        return null;
    }

}
