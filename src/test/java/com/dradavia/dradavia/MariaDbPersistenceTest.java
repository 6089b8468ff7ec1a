/*
 * Runs the shared persistence checks on MariaDB with the pmaria_ table prefix. It then reloads
 * onto H2 and checks that the new database gets its own pmaria_farms table.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Farms survive a restart on MariaDB; a reload onto another database makes its table there. */
class MariaDbPersistenceTest {

    @Test
    void farmsSurviveARestartAndAReloadMovesToTheNewDatabase() throws Exception {
        DradaViaPlugin plugin = Persistence.start("MARIADB", "pmaria_");
        Persistence.survivesRestart(plugin, "MARIADB");

        // Only the database type changes, and the pmaria_ prefix carries over, as the table
        // queried below shows.
        configure("database.yml", "Connection Settings.Type", "H2");
        plugin.reloadPlugin();
        placeFarm(SERVER.join("Mover"), 200, 64, 0);
        Persistence.api().saveAll();
        try (var connection = plugin.getDatabaseManager().getConnection();
                ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM pmaria_farms")) {
            rows.next();
            // Exactly one row: the farm placed after the reload.
            assertEquals(1, rows.getInt(1));
        }
    }
}
