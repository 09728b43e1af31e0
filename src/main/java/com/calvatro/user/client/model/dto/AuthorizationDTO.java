/*
 * Holds one open API authorization as plain properties: app key, app secret, access token and the
 * token's expiry time. It extends CacheInfo and has no logic of its own.
 */
package com.calvatro.user.client.model.dto;

import java.util.Date;

public class AuthorizationDTO extends CacheInfo {

    private String appKey;

    private String appSecret;

    private String accessToken;

    private Date tokenExpireTime;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it changes this object's expiry
     * too.
     */
    public Date getTokenExpireTime() {
        return tokenExpireTime;
    }

    public void setTokenExpireTime(Date tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }
}
