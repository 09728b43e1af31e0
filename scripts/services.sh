#!/usr/bin/env bash
# Installs (when absent) and starts Redis and MariaDB on localhost, creates the database user
# ouser/ouser with rights on misc and ouser, and loads the schema. Running it again is harmless.
set -eu
cd "$(dirname "$0")/.."

if ! command -v redis-server >/dev/null || ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq redis-server mariadb-server >/dev/null
fi

if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
    redis-server --bind 127.0.0.1 --port 6379 --daemonize yes >/dev/null
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
fi
for i in $(seq 60); do
    redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
done

mariadb < src/main/resources/ouser-schema.sql
mariadb -e "CREATE USER IF NOT EXISTS 'ouser'@'localhost' IDENTIFIED BY 'ouser';
CREATE USER IF NOT EXISTS 'ouser'@'127.0.0.1' IDENTIFIED BY 'ouser';
GRANT ALL ON misc.* TO 'ouser'@'localhost'; GRANT ALL ON ouser.* TO 'ouser'@'localhost';
GRANT ALL ON misc.* TO 'ouser'@'127.0.0.1'; GRANT ALL ON ouser.* TO 'ouser'@'127.0.0.1';"
echo "redis and mariadb are up on localhost"
