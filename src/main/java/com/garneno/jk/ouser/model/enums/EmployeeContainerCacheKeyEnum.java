/*
 * Lists the cache key suffixes kept for an employee. Each suffix carries a numeric type that
 * splits the constants into two groups. userIdKeys returns the type 2 group and utKeys returns the
 * type 1 group.
 */
package com.garneno.jk.ouser.model.enums;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public enum EmployeeContainerCacheKeyEnum {

    /**
     * 用户id为key
     */
    USER_KEY("_employee",2),

    MERCHANT_AUTH_KEY("_merchant",2),

    STORE_AUTH_KEY("_store",2),

    WAREHOUSE_AUTH_KEY("_warehouse",2),

    CUSTOMER_KEY("_customer",2),

    SUPPLIER_KEY("_supplier",2),

    FUNCTION_KEY("_function",1),
    
    COOKIE_KEY("_employee_cookie",1),
    
    EXTRA_INFO_KEY("_employee_extra",1);

    private final String key;

    /**
     * Group tag read only by the two filter methods, which compare it with Objects.equals against
     * an autoboxed int.
     */
    private final Integer type;

    private EmployeeContainerCacheKeyEnum(String key, Integer type) {
        this.key = key;
        this.type = type;
    }

    /**
     * Scans every constant in declaration order and keeps those with type 2, giving six entries,
     * USER_KEY through SUPPLIER_KEY. Each call builds a new list.
     */
    public static List<EmployeeContainerCacheKeyEnum> userIdKeys(){
        List<EmployeeContainerCacheKeyEnum> result = new ArrayList<>();
        for (EmployeeContainerCacheKeyEnum value : EmployeeContainerCacheKeyEnum.values()) {
            if (Objects.equals(value.type, 2)){
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Same scan for type 1, giving FUNCTION_KEY, COOKIE_KEY and EXTRA_INFO_KEY in that order.
     */
    public static List<EmployeeContainerCacheKeyEnum> utKeys(){
        List<EmployeeContainerCacheKeyEnum> result = new ArrayList<>();
        for (EmployeeContainerCacheKeyEnum value : EmployeeContainerCacheKeyEnum.values()) {
            if (Objects.equals(value.type, 1)){
                result.add(value);
            }
        }
        return result;
    }


    public String getKey() {
        return key;
    }
}
