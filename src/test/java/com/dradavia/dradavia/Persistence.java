/*
 * Sets up the plug-in for one database type and checks that a farm's full state comes back
 * unchanged after a disable and re-enable. start writes the settings before enabling, so the
 * plug-in reads the chosen type and table prefix when it starts. For any type but H2 it first
 * drops the prefixed farms table over JDBC, so rows from an earlier run cannot leak in.
 * survivesRestart builds one fully configured farm and one picked-up farm, snapshots the first,
 * restarts, and compares the result. start must run before survivesRestart, and the shared host's
 * enable and disable carry the plug-in between them.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavia.dradavia.api.*;
import com.dradavia.dradavia.models.FarmType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;

import standin.StandInPlayer;
import standin.VContainerStandIn;

/** The restart round trip shared by the persistence tests of each database type. */
final class Persistence {

    static DradaViaPlugin start(String type, String prefix) throws Exception {
        SERVER.enableStandIn(VContainerStandIn.class, "VContainer", PLUGINS);
        configure("hooks.yml", "hooks.vcontainer.enabled", true);
        configure("database.yml", "Connection Settings.Type", type);
        configure("database.yml", "Connection Settings.Prefix", prefix);
        // Only a server database keeps rows between runs, so its table is dropped by prefix first;
        // for example "pmysql_" drops pmysql_farms.
        if (!type.equals("H2")) {
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/dradavia", "dradavia", "dradavia")) {
                c.createStatement().executeUpdate("DROP TABLE IF EXISTS " + prefix + "farms");
            }
        }
        return enable();
    }

    /**
     * The API is looked up on each call rather than cached, so the checks after the restart use
     * whatever the services manager holds at that point.
     */
    static DradaViaAPI api() {
        return SERVER.getServicesManager().load(DradaViaAPI.class);
    }

    static void survivesRestart(DradaViaPlugin plugin, String type) throws Exception {
        StandInPlayer owner = SERVER.join("Keeper");
        // The limit of two lets this owner place both farms.
        owner.grant("dradavia.limit.2");
        Location at = placeFarm(owner, 0, 64, 0).getLocation();
        // This farm is later picked up by a sneaking right-click, so no farm may be found at its
        // location after the restart.
        Location gone = placeFarm(owner, 100, 64, 0).getLocation();
        DradaViaAPI api = api();
        // Both farms are saved before the edits, so what comes back depends on the edits and the
        // pickup being written over stored rows.
        api.saveAll();
        api.setFarmType(at, FarmType.BEETROOT);
        api.setFuelSeconds(at, 777);
        api.setUpgradeLevel(at, UpgradeType.AREA, 2);
        api.setUpgradeLevel(at, UpgradeType.SPEED, 1);
        api.setUpgradeLevel(at, UpgradeType.BONEMEAL, 3);
        api.setSeedAmount(at, Material.WHEAT_SEEDS, 40);
        api.setSeedAmount(at, Material.BEETROOT_SEEDS, 3);
        api.addPlayer(at, UUID.randomUUID());
        api.addPlayer(at, UUID.randomUUID());
        block(3, 64, 0).setType(Material.CHEST);
        block(0, 64, 3).setType(Material.HOPPER);
        assertTrue(api.linkStorage(at, block(3, 64, 0)) && api.linkStorage(at, block(0, 64, 3)));
        api.setVContainerOutput(at, UUID.randomUUID());
        owner.setSneaking(true);
        owner.rightClick(block(100, 64, 0));
        // The snapshot is taken before disable; after enable the farm at this location has to be
        // read back from the database to match it.
        FarmSnapshot before = api.getFarm(at).orElseThrow();

        disable();
        enable();

        // This confirms the plug-in did not fall back to another type, so the round trip really
        // went through the requested database.
        assertEquals(type, plugin.getDatabaseManager().getDatabaseType().name());
        assertEquals(before, api().getFarm(at).orElseThrow());
        assertTrue(api().getFarm(gone).isEmpty());
    }
}
