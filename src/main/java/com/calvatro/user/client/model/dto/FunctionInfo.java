/*
 * Extends CacheInfo with a platform id, function codes held as a single string, and a set of
 * function paths. The setters store the values as given, with no copying or validation.
 */
package com.calvatro.user.client.model.dto;

import java.util.Set;

public class FunctionInfo extends CacheInfo {

    public Integer getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Integer platformId) {
        this.platformId = platformId;
    }

    /**
     * Boxed, so it stays null until set.
     */
    private Integer platformId;

    public String getFunctionCodes() {
        return functionCodes;
    }

    public void setFunctionCodes(String functionCodes) {
        this.functionCodes = functionCodes;
    }

    private String functionCodes;

    public Set<String> getFunctionPaths() {
        return functionPaths;
    }

    public void setFunctionPaths(Set<String> functionPaths) {
        this.functionPaths = functionPaths;
    }

    private Set<String> functionPaths;

}
