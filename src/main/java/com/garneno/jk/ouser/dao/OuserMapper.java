/*
 * MyBatis mapper over the ouser schema that resolves what an employee may do. It covers the user's
 * direct roles, the roles of their departments, the function paths and buttons those roles grant,
 * and the menus hidden by off switchers, plus employee and login-cookie lookups. Every query but
 * getEmployeeById filters by company id and skips soft-deleted rows. The script queries expand
 * list parameters with foreach, so each list passed in must be non-empty: an empty list renders an
 * empty in ( ), which the database rejects.
 */
package com.garneno.jk.ouser.dao;

import com.garneno.jk.ouser.model.po.Function;
import com.calvatro.user.client.model.dto.UserCookie;
import com.calvatro.user.client.model.dto.UserInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface OuserMapper {

    /**
     * Joins function to role through role_function, and each join row must be live and in the same
     * company. Only function types 1 and 4 are kept, and the platform is checked on the role
     * rather than the function. distinct collapses a function granted by several roles: if roles 7
     * and 9 both grant path /a, one row comes back.
     */
    @Select({
            "<script>",
            "select distinct uf.path, uf.code ",
            "from ouser.u_function uf ",
            "join ouser.u_role_function urf ",
            "on urf.is_deleted = 0 and urf.company_id = uf.company_id and urf.function_id = uf.id ",
            "join ouser.u_role ur ",
            "on ur.is_deleted = 0 and ur.company_id = urf.company_id and ur.id = urf.role_id ",
            "where uf.is_deleted = 0 ",
            "and uf.company_id = #{companyId} ",
            "and ur.id in ( ",
            "<foreach collection=\"roleIds\" item=\"i\" separator=\",\"> ",
            "#{i} ",
            "</foreach> ",
            ") ",
            "and uf.type in (1, 4) ",
            "and ur.platform_id = #{platformId} ",
            "</script>"
    })
    List<Function> getFunctionByRoleIds(@Param("roleIds") List<Long> roleIds, @Param("platformId") Integer platformId,
                                        @Param("companyId") Long companyId);

    /**
     * Unlike the role-based queries, this returns every live type-3 child of the given parent
     * codes for the platform, whatever roles the user has, ordered by sort_value. The fragments
     * lack trailing spaces, which works because MyBatis joins the array elements with a space.
     * desc_ is aliased in quotes because desc is a SQL keyword.
     */
    @Select({
            "<script>",
            "select",
            "id,",
            "code,",
            "parent_code as parentCode,",
            "product_type as productType,",
            "type,",
            "domain,",
            "path,",
            "name,",
            "desc_ as 'desc',",
            "level,",
            "sort_value sortValue,",
            "is_available as isAvailable ,",
            "platform_id as platformId",
            "from ouser.u_function",
            "WHERE company_id = #{companyId}",
            "and is_deleted = 0",
            "and type = 3",
            "and platform_id = #{platformId}",
            "and parent_code in (",
            "<foreach collection=\"parentCodes\" item=\"i\" separator=\",\">",
            "    #{i}",
            "</foreach>",
            ")",
               "order by sort_value",
            "</script>"
    })
    List<Function> getAllFunctionByParentCode(@Param("parentCodes") List<String> parentCodes,
                                              @Param("platformId") Integer platformId,
                                              @Param("companyId") Long companyId);

    /**
     * Buttons are type-2 functions under the given parent codes that the given roles grant; here
     * the platform is checked on the function row. Both parentCodes and roleIds must be non-empty.
     */
    @Select({
            "<script>",
            "select distinct uf.path, uf.code ",
            "from ouser.u_function uf ",
            "join ouser.u_role_function urf ",
            "on urf.is_deleted = 0 and urf.company_id = uf.company_id and urf.function_id = uf.id ",
            "join ouser.u_role ur ",
            "on ur.is_deleted = 0 and ur.company_id = urf.company_id and ur.id = urf.role_id ",
            "where uf.is_deleted = 0 ",
            "and uf.company_id = #{companyId} ",
            "and ur.id in (",
            "<foreach collection=\"roleIds\" item=\"i\" separator=\",\">",
            "#{i} ",
            "</foreach> ",
            ")",
            "and uf.platform_id = #{platformId} ",
            "and uf.type = 2 and uf.parent_code in ( ",
            "<foreach collection=\"parentCodes\" item=\"i\" separator=\",\"> ",
            "#{i} ",
            "</foreach>",
            ")",
            "</script>"
    })
    List<Function> getUserButtonByParentCode(@Param("parentCodes") List<String> parentCodes,
                                             @Param("roleIds") List<Long> roleIds,
                                             @Param("platformId") Integer platformId,
                                             @Param("companyId") Long companyId);

    /**
     * Returns the menu codes linked to the given switcher keys for the company; there is no
     * distinct, so a code linked to two keys appears twice.
     */
    @Select({
            "<script>",
            "select code",
            "from ouser.menu_switcher",
            "where is_deleted = 0 and company_id = #{companyId}",
            "and `key` in (",
            "<foreach collection=\"offSwitcherList\" item=\"i\" separator=\",\">",
            "#{i} ",
            "</foreach>",
            ")",
            "</script>"
    })
    List<String> queryOffMenuList(@Param("offSwitcherList") List<String> offSwitcherList, @Param("companyId") Long companyId);

    /**
     * The result has the shape listRoleIdsByDepartment takes; check it for emptiness before
     * passing it on, because that query needs a non-empty list.
     */
    @Select({
            "<script>",
            "select department_id",
            "from ouser.u_department_user",
            "where user_id = #{userId}",
            "and is_deleted = 0",
            "and company_id = #{companyId}",
            "</script>"
    })
    List<Long> listDepartmentIdsByUser(@Param("userId") Long userId, @Param("companyId") Long companyId);

    /**
     * There is no distinct, so a role shared by two of the user's departments comes back twice.
     */
    @Select({
            "<script>",
            "select role_id",
            "from ouser.u_department_role",
            "where is_deleted= 0",
            "and company_id = #{companyId}",
            "and department_id in (",
            "<foreach collection=\"departmentIds\" item=\"i\" separator=\",\">",
            "#{i}",
            "</foreach>",
            ")",
            "</script>"
    })
    List<Long> listRoleIdsByDepartment(@Param("departmentIds") List<Long> departmentIds, @Param("companyId")Long companyId);

    /**
     * Roles assigned to the user directly; these can overlap with department roles, so combining
     * both lists gives duplicates unless they are deduplicated.
     */
    @Select({
            "<script>",
            "select role_id",
            "from ouser.u_user_role",
            "where is_deleted = 0",
            "and company_id = #{companyId}",
            "and user_id = #{userId}",
            "</script>"
    })
    List<Long> listRoleIdsByUser(@Param("userId")Long userId, @Param("companyId")Long companyId);

    /**
     * Matches on id alone. The stored mobile has a fixed marker string removed, is base64-decoded
     * and is AES-decrypted in SQL; a value that fails to decrypt comes back as NULL. The lone
     * unannotated parameter binds to #{userId} because MyBatis binds a single parameter whatever
     * its name.
     */
    @Select({
            "select id ",
            "id, ",
            "username, ",
            "aes_decrypt(from_base64(replace(mobile, '@%^*', '')), '<AES_KEY>') as mobile, ",
            "company_id, ",
            "head_pic_url, ",
            "identity_card_name, ",
            "auth_config ",
            "from ouser.employee ",
            "where id = #{userId} "
    })
    UserInfo getEmployeeById(Long userId);

    /**
     * Only an unexpired cookie named 'ut' matches, with expiry checked against the database clock;
     * the aliases map type to loginType and cookie_value to ut. No match returns null, and several
     * matches make MyBatis throw.
     */
    @Select({
            "SELECT user_id, platform_id, type loginType, cookie_value ut,create_time,expiration_time ",
            "FROM ouser.employee_cookie ",
            "WHERE is_deleted = 0 ",
            "and company_id = #{companyId} ",
            "and cookie_value = #{ut} ",
            "and expiration_time > now() ",
            "and cookie_name = 'ut' "
    })
    UserCookie getEmployeeCookieByUt(@Param("ut") String ut, @Param("companyId")Long companyId);
}
