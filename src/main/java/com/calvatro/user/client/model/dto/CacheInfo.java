/*
 * Serializable data holder for a cache entry: a key, an identification string, a timeout and a
 * company id. Each field is read and written through plain getters and setters, with no checks.
 */
package com.calvatro.user.client.model.dto;

import java.io.Serializable;

public class CacheInfo  implements Serializable {

    private String cacheKey;
    private String identification;
    /**
     * Boxed Integer, so an unset timeout is null rather than zero.
     */
    private Integer timeOut;
    private String cacheCompanyId;


    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public String getCacheCompanyId() {
        return cacheCompanyId;
    }

    public void setCacheCompanyId(String cacheCompanyId) {
        this.cacheCompanyId = cacheCompanyId;
    }
}
