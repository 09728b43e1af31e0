/*
 * Carries a single url string through a plain getter and setter.
 */
package com.garneno.jk.ouser.model.dto;

public class OpenApiPermissionDTO {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
