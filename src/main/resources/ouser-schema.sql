-- The tables and columns that the mapper SQL reads, in plain form.
CREATE DATABASE IF NOT EXISTS misc;
CREATE DATABASE IF NOT EXISTS ouser;

CREATE TABLE IF NOT EXISTS misc.installation_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    `key` VARCHAR(128) NOT NULL,
    `on` VARCHAR(8) NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS misc.open_api_permission (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    pool VARCHAR(64),
    `name` VARCHAR(128),
    url VARCHAR(255) NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS misc.auth_project (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    app_key VARCHAR(64) NOT NULL,
    app_secret VARCHAR(128) NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS misc.`authorization` (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    auth_project_id BIGINT NOT NULL,
    auth_project_name VARCHAR(128),
    auth_type INT,
    access_token VARCHAR(128) NOT NULL,
    token_expire_time DATETIME NOT NULL,
    user_id BIGINT,
    user_name VARCHAR(64),
    merchant_id BIGINT,
    merchant_name VARCHAR(128),
    store_id BIGINT,
    store_name VARCHAR(128),
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ouser.employee (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    username VARCHAR(64),
    mobile VARCHAR(255),
    head_pic_url VARCHAR(255),
    identity_card_name VARCHAR(64),
    auth_config VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS ouser.employee_cookie (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    user_id BIGINT NOT NULL,
    platform_id INT NOT NULL,
    type INT,
    cookie_name VARCHAR(32) NOT NULL DEFAULT 'ut',
    cookie_value VARCHAR(128) NOT NULL,
    create_time DATETIME NOT NULL,
    expiration_time DATETIME NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ouser.u_department_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    user_id BIGINT NOT NULL,
    department_id BIGINT NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ouser.u_department_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    department_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ouser.u_user_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ouser.u_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    platform_id INT NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ouser.u_role_function (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    function_id BIGINT NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

-- type: 1 and 4 menus, 2 buttons, 3 resources (whose path a request is matched against)
CREATE TABLE IF NOT EXISTS ouser.u_function (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    platform_id INT NOT NULL,
    code VARCHAR(64) NOT NULL,
    parent_code VARCHAR(64),
    product_type INT,
    type INT NOT NULL,
    domain VARCHAR(128),
    path VARCHAR(255),
    `name` VARCHAR(128),
    desc_ VARCHAR(255),
    level INT,
    sort_value INT,
    is_available TINYINT,
    is_deleted TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ouser.menu_switcher (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT NOT NULL,
    code VARCHAR(64) NOT NULL,
    `key` VARCHAR(128) NOT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0
);
