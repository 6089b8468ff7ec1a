/*
 * Builds and owns one HikariCP connection pool from the "Connection Settings" section of the
 * database config, with pool tuning read from the "general.hikari" keys of the settings config.
 * connect() shuts any existing pool, tries the requested backend, and falls back to a file-based
 * H2 store under the plugin data folder if a MySQL or MariaDB pool cannot be built.
 * getConnection() lends pooled connections, and getDatabaseType() reports the backend that
 * actually came up, so callers can choose dialect-specific SQL.
 */
package com.dradavia.dradavia.database;

import com.dradavia.dradavia.DradaViaPlugin;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.configuration.ConfigurationSection;

public final class DatabaseManager {

    private final DradaViaPlugin plugin;
    private HikariDataSource dataSource;
    /**
     * Starts as H2 and is only overwritten after a pool has been built, so after a successful
     * connect() it names the backend in use.
     */
    private DatabaseType databaseType = DatabaseType.H2;

    public DatabaseManager(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    public void connect() {
        // Shutting the old pool first lets connect() be called again to reload settings without
        // leaving the previous pool open.
        close();
        ConfigurationSection section = plugin.getDatabaseConfig().getConfigurationSection("Connection Settings");
        if (section == null) {
            throw new IllegalStateException("Missing Connection Settings configuration");
        }

        // A missing, misspelled or unknown "Type" value resolves to H2 through
        // DatabaseType.fromString.
        DatabaseType requestedType = DatabaseType.fromString(section.getString("Type", "H2"));
        try {
            this.dataSource = createDataSource(requestedType, section);
            this.databaseType = requestedType;
            plugin.getLogger().info("Database connected using " + requestedType + ".");
        } catch (RuntimeException exception) {
            // H2 is the last resort, so its failure is rethrown rather than retried.
            if (requestedType == DatabaseType.H2) {
                throw exception;
            }
            plugin.getLogger().warning("Failed to connect using " + requestedType + ": " + exception.getMessage());
            plugin.getLogger().warning("Falling back to local H2 database.");
            // If the H2 fallback also fails, its exception leaves connect() and dataSource stays
            // null, so getConnection() then throws.
            this.dataSource = createDataSource(DatabaseType.H2, section);
            this.databaseType = DatabaseType.H2;
            plugin.getLogger().info("Database connected using H2 at " + resolveH2File().getAbsolutePath());
        }
    }

    private HikariDataSource createDataSource(DatabaseType type, ConfigurationSection section) {
        HikariConfig config = new HikariConfig();
        config.setPoolName("DradaViaPool");
        // Only the pool size comes from the connection section; minimum idle, connection timeout
        // (ms) and max lifetime (ms) come from the settings config.
        config.setMaximumPoolSize(section.getInt("Pool Size", 5));
        config.setMinimumIdle(plugin.getSettingsConfig().getInt("general.hikari.minimum-idle", 2));
        config.setConnectionTimeout(plugin.getSettingsConfig().getLong("general.hikari.connection-timeout", 10000L));
        config.setMaxLifetime(plugin.getSettingsConfig().getLong("general.hikari.max-lifetime", 1800000L));

        switch (type) {
        case MYSQL -> configureRemoteSql(section, config, "com.mysql.cj.jdbc.Driver", "jdbc:mysql://");
        case MARIADB -> configureRemoteSql(section, config, "org.mariadb.jdbc.Driver", "jdbc:mariadb://");
        case H2 -> configureH2(config);
        }

        // Building a HikariDataSource from a config starts the pool, and a failed first connection
        // surfaces as a RuntimeException, which is what connect() catches.
        return new HikariDataSource(config);
    }

    private void configureRemoteSql(ConfigurationSection section, HikariConfig config, String driver, String prefix) {
        boolean ssl = section.getBoolean("Use SSL", false);
        config.setDriverClassName(driver);
        config.setJdbcUrl(prefix
                + section.getString("Hostname", "localhost") + ":"
                + section.getInt("Port", 3306) + "/"
                + section.getString("Database", "dradavia")
                + "?useSSL=" + ssl + "&characterEncoding=utf8&connectTimeout="
                + plugin.getSettingsConfig().getLong("general.hikari.connection-timeout", 10000L));
        config.setUsername(section.getString("Username", "root"));
        config.setPassword(section.getString("Password", ""));
    }

    private void configureH2(HikariConfig config) {
        File dbFile = resolveH2File();
        File parent = dbFile.getParentFile();
        // The storage directory is created up front so H2 has a folder to create its database file
        // in.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        config.setDriverClassName("org.h2.Driver");
        // MODE=MySQL makes H2 accept MySQL-style SQL, and AUTO_SERVER=TRUE lets more than one
        // process open the same file.
        config.setJdbcUrl("jdbc:h2:file:" + dbFile.getAbsolutePath() + ";MODE=MySQL;AUTO_SERVER=TRUE");
        config.setUsername("sa");
        config.setPassword("");
    }

    private File resolveH2File() {
        // Resolves to "<plugin data folder>/storage/dradavia"; H2 treats this as a base name and
        // adds its own file extension.
        return Path.of(plugin.getDataFolder().getAbsolutePath(), "storage", "dradavia").toFile().getAbsoluteFile();
    }

    public Connection getConnection() throws SQLException {
        // dataSource is null before the first connect() and after close().
        if (dataSource == null) {
            throw new SQLException("Database not connected");
        }
        return dataSource.getConnection();
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * Nulling the field makes repeated calls harmless and makes later getConnection() calls fail
     * fast.
     */
    public void close() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }
}
