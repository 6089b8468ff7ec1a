/*
 * Enables the plugin and checks what start-up leaves behind: config and menu files, the H2
 * database file with an empty farms table, both commands and the API service. It then disables the
 * plugin and checks that the service is gone, that getApi throws and that the old database refuses
 * connections. Finally it re-enables the plugin and checks that a farm saved just before the
 * disable loads again.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.models.FarmBlockData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Start and stop. */
class LifecycleTest {

    @Test
    void enablingSetsEverythingUpAndDisablingFlushesAndCloses() throws Exception {
        DradaViaPlugin plugin = StandInHost.enable();

        assertTrue(plugin.isEnabled());
        for (String file : new String[] {"config.yml", "database.yml", "hooks.yml", "messages.yml", "menus/main-gui.yml",
                "menus/upgrade-gui.yml", "menus/seed-gui.yml", "menus/trusted-gui.yml", "storage/dradavia.mv.db"}) {
            assertTrue(StandInHost.dataFile(file).isFile(), file);
        }
        // A fresh database holds no farms.
        try (Connection connection = plugin.getDatabaseManager().getConnection();
                ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM dradavia_farms")) {
            rows.next();
            assertEquals(0, rows.getInt(1));
        }
        assertInstanceOf(FarmBlockCommand.class, SERVER.getPluginCommand("farmblock").getExecutor());
        assertInstanceOf(FarmBlockAdminCommand.class, SERVER.getPluginCommand("farmblockadmin").getTabCompleter());
        assertSame(plugin.getApi(), SERVER.getServicesManager().load(DradaViaAPI.class));

        // A farm placed and changed but not yet auto-saved is written by the disable.
        StandInPlayer owner = SERVER.join("Owner");
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        farm.addFuelSeconds(120);
        plugin.getFarmBlockManager().save(farm);
        // Kept before disabling so the closed manager can still be probed afterwards.
        var database = plugin.getDatabaseManager();
        StandInHost.disable();

        // After the disable, the API service is unregistered and getApi throws instead of
        // returning an API.
        assertNull(SERVER.getServicesManager().load(DradaViaAPI.class));
        assertThrows(IllegalStateException.class, plugin::getApi);
        assertThrows(SQLException.class, database::getConnection);
        StandInHost.enable();
        // Read through the earlier plugin reference; the 120 fuel seconds come back from the
        // database.
        assertEquals(120, plugin.getFarmBlockManager().getFarm(farm.getLocation()).getFuelSeconds());
    }
}
