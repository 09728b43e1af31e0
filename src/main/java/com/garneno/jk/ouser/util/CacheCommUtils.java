/*
 * Returns a company's cached value, or loads and caches it with a caller-supplied loader when no
 * valid entry exists. getAndLoadByCompanyId reads the company id from SystemContext and hands over
 * to getFromCache. getFromCache reads through the shared static OuserFilterService. On a miss it
 * runs the supplier, stamps cache metadata on the result and writes it back. setOuserFilterService
 * must be called before any lookup, because both the read and the write go through that static
 * field.
 */
package com.garneno.jk.ouser.util;

import com.garneno.jk.ouser.api.SystemContext;
import com.garneno.jk.ouser.service.OuserFilterService;
import com.calvatro.user.client.model.dto.CacheInfo;

import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存加载获取通用
 */
public class CacheCommUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheCommUtils.class);
    private static OuserFilterService ouserFilterService;

    private CacheCommUtils() {
    }

    public static void setOuserFilterService(OuserFilterService ouserFilterService) {
        CacheCommUtils.ouserFilterService = ouserFilterService;
    }

    /**
     * 传入一些要缓存的信息，获取缓存内容（通过companyId，唯一key，cacheTimeOut，loadFromDBMethod来跑）
     * 注意：泛型必须实现CacheInfo的接口，因为要插入必要的 缓存信息
     * @param cacheKey  唯一标识key  建议使用方法名,区分私域/公域
     * @param timeOut   要缓存的超时时间
     * @param supplier  一个返回指定类型结果的supplier类 看具体使用
     * @param <T>       泛型，继承CacheInfo的类，可正常使用
     */
    public static <T extends CacheInfo> T getAndLoadByCompanyId(String cacheKey, Integer timeOut, Supplier<T> supplier) {
        // Without a company id, the supplier is never run and the caller gets null.
        Optional<String> optional = getCompanyId();
        if (optional.isPresent()) {
            String companyId = optional.get();
            return getFromCache(companyId, cacheKey, timeOut, supplier);
        } else {
            LOGGER.error("获取缓存内容失败，companyId为空");
        }
        return null;
    }

    /**
     * 获取一些缓存的内容(一般是插入其他的逻辑的缓存代码)
     * @param companyId 公司id
     * @param cacheKey  唯一标识key  建议使用方法名,区分私域/公域
     * @param timeOut   要缓存的超时时间
     * @param supplier  一个返回指定类型结果的supplier类 看具体使用
     */
    @SuppressWarnings("unchecked")
    private static <T extends CacheInfo> T getFromCache(String companyId, String cacheKey, Integer timeOut, Supplier<T> supplier) {
        T presult;
        try {
            // The entry is looked up only by the key built from cacheKey. Any exception during the
            // read is logged and treated as a miss, so the value gets loaded again.
            presult = (T) ouserFilterService.finalGet(ouserFilterService.getKey(cacheKey));
        } catch (Exception e) {
            LOGGER.error(String.format("key：%s 读取缓存异常，视为无缓存", cacheKey), e);
            presult = null;
        }

        // 只有带有缓存信息（cacheKey）的内容才视为有效缓存
        if (null == presult || StringUtils.isBlank(presult.getCacheKey())) {
            LOGGER.debug("key：{}，缓存不存在，开始loading", cacheKey);
            presult = supplier.get();
            if (presult != null) {
                LOGGER.debug("key：{}，loading成功，开始缓存结果", cacheKey);
                presult.setCacheKey(cacheKey);
                // The identification is the load time in epoch milliseconds.
                presult.setIdentification(String.valueOf(System.currentTimeMillis()));
                // An explicit timeOut overrides the result's own value. Otherwise the result's
                // value is used, and null from both becomes 0.
                if (timeOut != null) {
                    presult.setTimeOut(timeOut);
                } else {
                    timeOut = presult.getTimeOut();
                }
                presult.setCacheCompanyId(companyId);
                if (timeOut == null) {
                    timeOut = 0;
                }
                // The timeout is multiplied by 60 as a long, so it cannot overflow int. For
                // example, timeOut 5 passes 300 to finalPut.
                ouserFilterService.finalPut(ouserFilterService.getKey(cacheKey), presult, 60L * timeOut);
            } else {
                // A null result is not cached, so the next call runs the supplier again.
                LOGGER.debug("key：{}，loading失败，返回结果为空", cacheKey);
            }
        }
        return presult;
    }


    private static Optional<String> getCompanyId() {
        Long companyId = SystemContext.getCompanyId();
        if (companyId == null) {
            LOGGER.error("没有查询到companyId！！！");
        }
        // Empty when no company id is set.
        return Optional.ofNullable(companyId).map(Object::toString);
    }
}
