/*
 * Supported backends; fromString matches names case-insensitively and returns H2 for null or
 * unknown input.
 */
package com.dradavia.dradavia.database;

public enum DatabaseType {
    H2,
    MYSQL,
    MARIADB;

    public static DatabaseType fromString(String value) {
        for (DatabaseType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return H2;
    }
}
