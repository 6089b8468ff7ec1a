/*
 * Tests the H2 restart round trip and three repository rules: falling back to H2 when the
 * configured server cannot be reached, loading rows with malformed columns, and removals that race
 * a flush running on another thread. All the tests share one plug-in, enabled once with the
 * "dradavia_" prefix. rows counts table rows by x coordinate only, so each test uses its own x
 * values (0 and 100, 200, 300 and 400, 1000 to 1490) to keep its counts apart.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavia.dradavia.api.BlockPosition;
import com.dradavia.dradavia.api.FarmSnapshot;
import com.dradavia.dradavia.database.DatabaseType;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Farms survive a restart on H2; an unreachable database falls back to H2; the repository's row rules. */
class PersistenceTest {

    static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = Persistence.start("H2", "dradavia_");
    }

    @Test
    void farmsSurviveARestart() throws Exception {
        Persistence.survivesRestart(plugin, "H2");
    }

    @Test
    void anUnreachableDatabaseFallsBackToH2() throws Exception {
        // The short timeout keeps the failed connection attempt quick, and port 1 makes the
        // MariaDB connection fail, so the reload must fall back.
        configure("config.yml", "general.hikari.connection-timeout", 500);
        configure("database.yml", "Connection Settings.Type", "MARIADB");
        configure("database.yml", "Connection Settings.Port", 1);
        plugin.reloadPlugin();

        // After the fallback, the new farm's row lands in the same H2 table, giving one row at
        // x=200.
        assertEquals(DatabaseType.H2, plugin.getDatabaseManager().getDatabaseType());
        placeFarm(SERVER.join("Fallback"), 200, 64, 0);
        Persistence.api().saveAll();
        assertEquals(1, rows(200));
    }

    @Test
    void badRowPartsAreSkippedAndFarmsOfMissingWorldsKept() throws Exception {
        // In the first row, the seed text keeps only WHEAT_SEEDS=5: BOGUS is no material, CARROT=x
        // has no number, POTATO has no '=', and BEETROOT_SEEDS=0 has no amount. Of the three
        // storage entries only the one in the loaded world survives, and ";" yields no players.
        // The second row names a world that is not loaded.
        String world = WORLD.getUID().toString(), owner = UUID.randomUUID().toString();
        try (Connection c = plugin.getDatabaseManager().getConnection();
                var insert = c.prepareStatement("INSERT INTO dradavia_farms VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            for (Object[] row : new Object[][] {
                    {world, 300, 64, 0, owner, 0, 0, 0, 5, "WHEAT", true, "junk", "WHEAT_SEEDS=5;BOGUS=1;CARROT=x;POTATO;BEETROOT_SEEDS=0",
                            world + ",1,2,3;bad;" + UUID.randomUUID() + ",1,2,3", ";"},
                    {UUID.randomUUID().toString(), 400, 64, 0, owner, 0, 0, 0, 5, "WHEAT", true, "junk", "", "", ""}}) {
                for (int i = 0; i < row.length; i++) {
                    insert.setObject(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
        // The inserted rows are read only on the reload; the x=400 row, whose world is not loaded,
        // must still be in the table afterwards.
        disable();
        enable();

        FarmSnapshot farm = Persistence.api().getFarm(new Location(WORLD, 300, 64, 0)).orElseThrow();
        assertEquals(Map.of(Material.WHEAT_SEEDS, 5), farm.seeds());
        assertEquals(List.of(new BlockPosition(WORLD.getUID(), 1, 2, 3)), farm.outputStorages());
        // An unreadable output owner with output on falls back to the farm's owner.
        assertEquals(farm.owner(), farm.vContainerOutputOwner());
        assertEquals(Set.of(), farm.addedPlayers());
        assertEquals(1, rows(400));
    }

    @Test
    void farmsRemovedWhileTheAutoSaveRunsLeaveNoRows() throws Exception {
        UUID owner = UUID.randomUUID();
        // Fifty farms at x = 1000, 1010, up to 1490, created through the manager rather than
        // placed by a player.
        for (int x = 1000; x < 1500; x += 10) {
            plugin.getFarmBlockManager().create(new Location(WORLD, x, 64, 0), owner);
        }
        // Saving first gives every farm a row, so each removal has a stored row to delete.
        Persistence.api().saveAll();
        // The auto-save flushes off the main thread; this thread stands in for it.
        AtomicBoolean done = new AtomicBoolean();
        // The loop flushes back to back, so flushes keep overlapping the removals made on the test
        // thread.
        Thread autoSave = new Thread(() -> {
            while (!done.get()) {
                plugin.getFarmBlockManager().flushDirtyFarms();
            }
        });
        autoSave.start();
        for (int x = 1000; x < 1500; x += 10) {
            Persistence.api().removeFarm(new Location(WORLD, x, 64, 0));
            // The 1 ms pause spreads the 50 removals across many flushes, so some of them land
            // while a flush is under way.
            Thread.sleep(1);
        }
        done.set(true);
        // join waits for the last flush to finish before the final save and count.
        autoSave.join();
        // If a flush wrote a row back for a farm already removed, this save leaves it in place and
        // the count below sees it.
        Persistence.api().saveAll();
        int left = 0;
        for (int x = 1000; x < 1500; x += 10) {
            left += rows(x);
        }
        assertEquals(0, left);
    }

    /**
     * The count covers every row with this x, whatever the y, z or world. COUNT(*) always returns
     * exactly one row, so next() is not checked.
     */
    static int rows(int x) throws Exception {
        try (Connection c = plugin.getDatabaseManager().getConnection();
                var query = c.prepareStatement("SELECT COUNT(*) FROM dradavia_farms WHERE x = ?")) {
            query.setInt(1, x);
            var r = query.executeQuery();
            r.next();
            return r.getInt(1);
        }
    }
}
