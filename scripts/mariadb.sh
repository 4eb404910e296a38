#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it when it is not running, and
# creates the service's database (and the tests' database) and user. Run as root.
set -euo pipefail

if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
fi

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS authenticator CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS authenticator_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'authenticator'@'localhost' IDENTIFIED BY 'authenticator';
GRANT ALL PRIVILEGES ON authenticator.* TO 'authenticator'@'localhost';
GRANT ALL PRIVILEGES ON authenticator_test.* TO 'authenticator'@'localhost';
SQL
