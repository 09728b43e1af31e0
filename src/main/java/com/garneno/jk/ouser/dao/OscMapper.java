/*
 * MyBatis mapper for lookups in the misc schema, each scoped to one company and skipping
 * soft-deleted rows. It returns switcher keys that are off, open-API permission rows, and an
 * access-token authorization joined with its project's app key and secret.
 */
package com.garneno.jk.ouser.dao;

import com.garneno.jk.ouser.model.dto.OpenApiPermissionDTO;
import com.calvatro.user.client.model.dto.AuthorizationDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface OscMapper {

    /**
     * Returns keys whose `on` column holds the string '0'; the same key column is what
     * queryOffMenuList matches menu_switcher rows against.
     */
    @Select({
            "select `key` ",
            "from misc.installation_config ",
            "where is_deleted = 0 ",
            "  and company_id = #{companyId} ",
            "  and `on` = '0' ",
    })
    List<String> listOffSwitcherKeys(@Param("companyId") Long companyId);

    /**
     * Rows stored under company -1 come back for every company, alongside the caller's own rows.
     */
    @Select("select id, pool, `name`, url from misc.open_api_permission where is_deleted = 0 and company_id in (-1, #{companyId})")
    List<OpenApiPermissionDTO> listOpenApiPermission(@Param("companyId") Long companyId);

    /**
     * Both the authorization and its project must be live and belong to the company; no match
     * returns null, and more than one match makes MyBatis throw for this single-object result.
     */
    @Select({
            "select p.app_key, p.app_secret, a.auth_project_id, a.auth_project_name, a.auth_type, a.access_token, a.token_expire_time, ",
            "a.user_id, a.user_name, a.merchant_id, a.merchant_name, a.store_id, a.store_name ",
            "from misc.`authorization` a inner join misc.auth_project p on a.auth_project_id = p.id and a.is_deleted = 0 and p.is_deleted = 0 ",
            "where a.access_token = #{accessToken} and a.company_id = #{companyId} and p.company_id = #{companyId} "
    })
    AuthorizationDTO queryAuthorization(@Param("accessToken") String accessToken, @Param("companyId") Long companyId);
}
