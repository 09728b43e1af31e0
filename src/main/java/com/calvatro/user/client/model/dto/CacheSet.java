/*
 * Adds a typed Set payload to the CacheInfo fields, with the Set kept as the same reference that
 * was passed in.
 */
package com.calvatro.user.client.model.dto;

import java.util.Set;

public class CacheSet<T> extends CacheInfo {

    public void setSet(Set<T> set) {
        this.set = set;
    }

    private Set<T> set;

    public Set<T> getSet() {
        return set;
    }
}
