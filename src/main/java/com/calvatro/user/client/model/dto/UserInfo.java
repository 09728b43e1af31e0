/*
 * Holds a user's authorization settings as the raw authConfig string and two Integer flags.
 * Setting one of them leaves the other two unchanged, so callers keep all three in step.
 */
package com.calvatro.user.client.model.dto;

public class UserInfo extends CacheInfo {

    /**
     * "operaOn,authOn", e.g. "1,0".
     */
    private String authConfig;

    private Integer authOn;

    private Integer operaOn;

    public String getAuthConfig() {
        return authConfig;
    }

    public void setAuthConfig(String authConfig) {
        this.authConfig = authConfig;
    }

    public Integer getAuthOn() {
        return authOn;
    }

    public void setAuthOn(Integer authOn) {
        this.authOn = authOn;
    }

    public Integer getOperaOn() {
        return operaOn;
    }

    public void setOperaOn(Integer operaOn) {
        this.operaOn = operaOn;
    }
}
