/*
 * Runs farms through server ticks and checks their work: harvesting, replanting, planting from
 * stored seeds, cutting sugar cane, and delivering to a chest, a VContainer block or the ground.
 * Farms are driven through the registered DradaViaAPI. Ripe crops are either queued by firing a
 * grow or fertilize event or left for the farm's own scan, and queued ones are handled first in a
 * cycle.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.block;
import static com.dradavia.dradavia.StandInHost.crop;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.api.UpgradeType;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;

import hu.vzone.vcontainer.api.StorageBlockType;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.VContainerStandIn;

/** The farm works. */
class FarmWorkerTest {

    static VContainerStandIn vc;
    static DradaViaAPI api;

    @BeforeAll
    static void setUp() throws Exception {
        // The hook setting is written before VContainer and the plugin start, so the plugin
        // enables with VContainer output available.
        StandInHost.configure("hooks.yml", "hooks.vcontainer.enabled", true);
        vc = SERVER.enableStandIn(VContainerStandIn.class, "VContainer", StandInHost.PLUGINS);
        StandInHost.enable();
        api = SERVER.getServicesManager().load(DradaViaAPI.class);
    }

    /**
     * Places a farm for a newly joined owner, sets its speed level and gives it 100 fuel seconds.
     */
    static FarmBlockData farm(String owner, int x, int speed) {
        FarmBlockData farm = StandInHost.placeFarm(SERVER.join(owner), x, 64, 0);
        api.setUpgradeLevel(farm.getLocation(), UpgradeType.SPEED, speed);
        api.addFuelSeconds(farm.getLocation(), 100);
        return farm;
    }

    /**
     * The grow event is what puts the ripe wheat in the farm's ready queue; crop alone leaves a
     * block to be found by the scan.
     */
    static Block ripeWheat(int x, int z) {
        Block block = crop(x, 64, z, Material.FARMLAND, Material.WHEAT, 7);
        SERVER.getPluginManager().callEvent(new BlockGrowEvent(block, block.getState()));
        return block;
    }

    static int age(Block block) {
        return ((Ageable) block.getBlockData()).getAge();
    }

    @Test
    void wheatFarmWorksOnlyWithFuelAndOwnerOnlineIntoLinkedChest() {
        StandInPlayer owner = SERVER.join("Wheat");
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        Block chest = block(0, 64, 3);
        chest.setType(Material.CHEST);
        api.linkStorage(farm.getLocation(), chest);
        Block wheat = ripeWheat(1, 1);

        // No fuel yet, so 30 ticks leave the wheat ripe.
        SERVER.tick(30);
        assertEquals(7, age(wheat));

        api.addFuelSeconds(farm.getLocation(), 10);
        // Twenty ticks with fuel burn one second (10 to 9), harvest the wheat, replant it at age 0
        // and put a single wheat in the chest, with no seeds stored.
        SERVER.tick(20);
        assertEquals(9, farm.getFuelSeconds());
        assertEquals(Material.WHEAT, wheat.getType());
        assertEquals(0, age(wheat));
        var inventory = ((Container) chest.getState()).getInventory();
        assertEquals(new ItemStack(Material.WHEAT), inventory.getItem(0));
        assertNull(inventory.getItem(1));
        assertEquals(0, farm.getSeedAmount(Material.WHEAT_SEEDS));

        // While the owner is offline, 40 more ticks burn no fuel.
        SERVER.quit(owner);
        SERVER.tick(40);
        assertEquals(9, farm.getFuelSeconds());
    }

    @Test
    void carrotFarmReplantsFromItsHarvestAndDeliversToVContainer() {
        FarmBlockData farm = farm("Carrot", 100, 0);
        Location at = farm.getLocation();
        api.setFarmType(at, FarmType.CARROT);
        api.setUpgradeLevel(at, UpgradeType.BONEMEAL, 10);
        UUID keeper = UUID.randomUUID();
        // vc.getItems later reads what was delivered to this random keeper.
        vc.placeStorageBlock(block(100, 64, 3), StorageBlockType.PERSONAL, keeper);
        api.linkStorage(at, block(100, 64, 3));
        Block carrot = crop(101, 64, 1, Material.FARMLAND, Material.CARROTS, 7);
        SERVER.getPluginManager().callEvent(new BlockFertilizeEvent(carrot, null, List.of(carrot.getState())));

        SERVER.tick(1);
        assertEquals(List.of(new ItemStack(Material.CARROT)), vc.getItems(keeper));
        // Replanted at age 0, then bone meal at level 10 (chance 1.0) adds one.
        assertEquals(Material.CARROTS, carrot.getType());
        assertEquals(1, age(carrot));
    }

    @Test
    void scanPlantsOnTheRightSoilCutsCaneFromTheTopAndStaysInItsArea() {
        FarmBlockData farm = farm("Scan", 200, 1);
        // One seed for three soil spots: soul sand at 198 is refused, farmland at 199 gets the
        // seed, and farmland at 200 stays bare once the stock is at 0.
        api.addSeeds(farm.getLocation(), Material.WHEAT_SEEDS, 1);
        block(198, 63, -2).setType(Material.SOUL_SAND);
        block(199, 63, -2).setType(Material.FARMLAND);
        block(200, 63, -2).setType(Material.FARMLAND);
        Block outside = crop(203, 64, 0, Material.FARMLAND, Material.WHEAT, 7);
        // Queued by hand although it lies outside the farm's area, so the tick must leave it ripe.
        farm.getReadyHarvests().add(outside.getLocation());

        SERVER.tick(1);
        assertEquals(Material.AIR, block(198, 64, -2).getType());
        assertEquals(Material.WHEAT, block(199, 64, -2).getType());
        assertEquals(0, age(block(199, 64, -2)));
        assertEquals(Material.AIR, block(200, 64, -2).getType());
        assertEquals(0, farm.getSeedAmount(Material.WHEAT_SEEDS));
        assertEquals(7, age(outside));

        api.setFarmType(farm.getLocation(), FarmType.SUGAR_CANE);
        block(201, 63, -2).setType(Material.SAND);
        // A three-high cane on sand: the cut removes the two upper blocks and keeps the bottom
        // one.
        for (int y = 64; y <= 66; y++) {
            block(201, y, -2).setType(Material.SUGAR_CANE);
        }
        SERVER.tick(1);
        assertEquals(Material.SUGAR_CANE, block(201, 64, -2).getType());
        assertEquals(Material.AIR, block(201, 65, -2).getType());
        assertEquals(Material.AIR, block(201, 66, -2).getType());
        // With no storage linked, the two cut pieces are expected as item entities at x 200.
        assertEquals(2, StandInHost.WORLD.getEntitiesByClass(Item.class).stream()
                .filter(item -> item.getLocation().getBlockX() == 200 && item.getItemStack().getType() == Material.SUGAR_CANE).count());
    }

    @Test
    void cycleTakesQueuedHarvestsFirstAndWaitsItsDelay() {
        farm("Queue", 400, 1);
        // Ripe but never announced by an event, so only the scan can find it.
        Block scanned = crop(398, 64, -2, Material.FARMLAND, Material.WHEAT, 7);
        Block[] queued = new Block[5];
        for (int i = 0; i < 5; i++) {
            queued[i] = ripeWheat(398 + i, 2);
        }

        // Speed 1: 4 operations per cycle, the next one 24 - 2 = 22 ticks later.
        SERVER.tick(1);
        for (int i = 0; i < 4; i++) {
            assertEquals(0, age(queued[i]));
        }
        assertEquals(7, age(queued[4]));
        assertEquals(7, age(scanned));
        // The second cycle is due 22 ticks after the first, so 21 ticks leave queued[4] ripe and
        // the next tick harvests it along with the scanned crop.
        SERVER.tick(21);
        assertEquals(7, age(queued[4]));
        SERVER.tick(1);
        assertEquals(0, age(queued[4]));
        assertEquals(0, age(scanned));
    }
}
