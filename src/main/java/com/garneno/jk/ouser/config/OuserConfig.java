/*
 * Holds the settings that Spring binds from the "ddjk.ody.ouser" property prefix. LoginFilter
 * reads the auth header name and token prefix from here to spot a bearer token, and logs the
 * cookie and parameter keys when it starts. The other fields carry company, pool, version,
 * ordering and URL pattern values. Each field keeps its initial value when no property overrides
 * it.
 */
package com.garneno.jk.ouser.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Spring Boot binds properties under this prefix through the setters below, so each field needs
 * its setter for binding to work.
 */
@ConfigurationProperties(prefix = "ddjk.ody.ouser")
public class OuserConfig {

    /**
     * 是否启用
     */
    private boolean enable;
    /**
     * 优先级
     */
    private int filterOrder = 1;

    /**
     * Default "{user}" applies when no pool-name property is set.
     */
    private String poolName = "{user}";
    /**
     * 公司 id
     */
    private String companyId = "2915";

    private String version = "0";

    /**
     * 接入后需要进行过滤的 urls
     */
    private String[] includeUrlPatterns;

    /**
     * Like includeUrlPatterns, this array is null until configured, so code that reads either one
     * has to handle null.
     */
    private String[] loginIncludeUrlPatterns;

    /**
     * cookie 中存储的 key
     */
    private String utCookieKey = "ut";

    private String utParamKey = "ut";
    /**
     * 携带 token 的请求头名称
     */
    private String ddjkAuthHeadKey = "Authorization";

    /**
     * LoginFilter only treats the auth header as a token when it starts with this text, then
     * removes every occurrence of it; with the default, "Bearer abc" yields " abc" with the
     * leading space kept.
     */
    private String ddjkAuthTokenStartWith = "Bearer";

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getFilterOrder() {
        return filterOrder;
    }

    public void setFilterOrder(int filterOrder) {
        this.filterOrder = filterOrder;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String[] getIncludeUrlPatterns() {
        return includeUrlPatterns;
    }

    public void setIncludeUrlPatterns(String[] includeUrlPatterns) {
        this.includeUrlPatterns = includeUrlPatterns;
    }

    public String[] getLoginIncludeUrlPatterns() {
        return loginIncludeUrlPatterns;
    }

    public void setLoginIncludeUrlPatterns(String[] loginIncludeUrlPatterns) {
        this.loginIncludeUrlPatterns = loginIncludeUrlPatterns;
    }

    public String getUtCookieKey() {
        return utCookieKey;
    }

    public void setUtCookieKey(String utCookieKey) {
        this.utCookieKey = utCookieKey;
    }

    public String getUtParamKey() {
        return utParamKey;
    }

    public void setUtParamKey(String utParamKey) {
        this.utParamKey = utParamKey;
    }

    public String getDdjkAuthHeadKey() {
        return ddjkAuthHeadKey;
    }

    public void setDdjkAuthHeadKey(String ddjkAuthHeadKey) {
        this.ddjkAuthHeadKey = ddjkAuthHeadKey;
    }

    public String getDdjkAuthTokenStartWith() {
        return ddjkAuthTokenStartWith;
    }

    public void setDdjkAuthTokenStartWith(String ddjkAuthTokenStartWith) {
        this.ddjkAuthTokenStartWith = ddjkAuthTokenStartWith;
    }
}
