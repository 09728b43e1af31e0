/*
 * Holds one login ticket record as plain properties: the ut value, the user id, the platform id,
 * and its create and expiration times. It extends CacheInfo and has no logic of its own; each
 * getter returns its field and each setter replaces it.
 */
package com.calvatro.user.client.model.dto;

import java.util.Date;

public class UserCookie extends CacheInfo {

    private String ut;

    private Long userId;

    private Integer platformId;

    private Date createTime;

    private Date expirationTime;

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Integer platformId) {
        this.platformId = platformId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }
}
