/*
 * Pairs a code with a path as two plain string properties, with no logic beyond their accessors.
 */
package com.garneno.jk.ouser.model.po;

public class Function {

    private String code;

    private String path;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
