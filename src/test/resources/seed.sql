DELETE FROM misc.installation_config;
DELETE FROM misc.open_api_permission;
DELETE FROM misc.auth_project;
DELETE FROM misc.`authorization`;
DELETE FROM ouser.employee;
DELETE FROM ouser.employee_cookie;
DELETE FROM ouser.u_department_user;
DELETE FROM ouser.u_department_role;
DELETE FROM ouser.u_user_role;
DELETE FROM ouser.u_role;
DELETE FROM ouser.u_role_function;
DELETE FROM ouser.u_function;
DELETE FROM ouser.menu_switcher;
INSERT INTO ouser.employee (id, company_id, username, auth_config) VALUES (1001, 2915, 'alice', '0,1');
INSERT INTO ouser.employee_cookie (company_id, user_id, platform_id, cookie_value, create_time, expiration_time)
    VALUES (2915, 1001, 1, 'abc123', now(), now() + INTERVAL 1 DAY);
INSERT INTO ouser.u_department_user (company_id, user_id, department_id) VALUES (2915, 1001, 10);
INSERT INTO ouser.u_department_role (company_id, department_id, role_id) VALUES (2915, 10, 100);
INSERT INTO ouser.u_role (id, company_id, platform_id) VALUES (100, 2915, 1), (101, 2915, 1);
INSERT INTO ouser.u_function (id, company_id, platform_id, code, parent_code, type, path) VALUES
    (1, 2915, 1, 'menu1', NULL, 1, '/menu1'), (2, 2915, 1, 'btn1', 'menu1', 2, NULL),
    (3, 2915, 1, 'res1', 'menu1', 3, '/api/hello'), (4, 2915, 1, 'res2', 'btn1', 3, '/api/echo'),
    (5, 2915, 1, 'menu2', NULL, 4, '/menu2'), (6, 2915, 1, 'res3', 'menu2', 3, '/api/own');
INSERT INTO ouser.u_role_function (company_id, role_id, function_id) VALUES (2915, 100, 1), (2915, 100, 2), (2915, 101, 5);
INSERT INTO misc.open_api_permission (company_id, url) VALUES (-1, '/api/echo');
INSERT INTO misc.auth_project (id, company_id, app_key, app_secret) VALUES (7, 2915, 'app1', 'secret1');
INSERT INTO misc.`authorization` (company_id, auth_project_id, access_token, token_expire_time) VALUES
    (2915, 7, 'tok1', now() + INTERVAL 1 DAY), (2915, 7, 'old1', now() - INTERVAL 1 DAY);
