/*
 * Exercises the public API by loading it from the services manager on a server enabled once
 * through StandInHost. Each test uses its own x coordinate (0, 100, 200, 300, 500), so farms and
 * their areas from different tests do not overlap. The tests cover creating and finding farms,
 * placing and picking up through events, upgrade and menu rights, edits saved through the
 * repository, argument checks, and refusals from other threads or after the plugin is disabled.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.*;
import static com.dradavia.dradavia.api.UpgradeResult.*;
import static com.dradavia.dradavia.api.UpgradeType.*;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavia.dradavia.api.*;
import com.dradavia.dradavia.lib.gui.guis.Gui;
import com.dradavia.dradavia.models.FarmType;

import java.util.*;
import java.util.concurrent.*;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.*;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The public API as another plug-in uses it. */
class ApiTest {

    static DradaViaPlugin plugin;
    /**
     * FarmItemState.empty(), used where a test needs no particular farm contents.
     */
    static final FarmItemState EMPTY = FarmItemState.empty();

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
    }

    /**
     * Loaded on every call, so once the plugin is disabled it returns null, as the last test
     * checks.
     */
    static DradaViaAPI api() {
        return SERVER.getServicesManager().load(DradaViaAPI.class);
    }

    /**
     * Takes the block's location, so the coordinates are whole numbers.
     */
    static Location at(int x, int y, int z) {
        return block(x, y, z).getLocation();
    }

    @Test
    void createFindAndRemoveAFarm() {
        var api = api();
        UUID owner = SERVER.join("Owner").getUniqueId();
        var state = new FarmItemState(FarmType.CARROT, 600, 1, 2, 3, null, Map.of(CARROT, 5));
        // The state survives createFarmBlockItem followed by readFarmBlockItem unchanged.
        assertEquals(state, api.readFarmBlockItem(api.createFarmBlockItem(state)).orElseThrow());

        var at = at(0, 64, 0);
        FarmSnapshot farm = api.createFarm(at, owner, state);
        assertEquals(END_PORTAL_FRAME, at.getBlock().getType());
        // A point inside the block, offset by 0.7, 0.2 and 0.9, finds the same farm because
        // lookups use block coordinates.
        assertEquals(Optional.of(farm), api.getFarm(at.clone().add(0.7, 0.2, 0.9)));
        assertEquals(List.of(farm), api.getFarmsByOwner(owner));
        // Block 0,64,0 lies in chunk 0,0.
        assertEquals(List.of(farm), api.getFarmsInChunk(WORLD, 0, 0));
        // Area level 1 is 6 wide: offsets -3 to 2.
        assertEquals(List.of(farm), api.getFarmsAffecting(at(-3, 68, 2)));
        assertEquals(1, api.countFarms(owner));

        // removeFarm returns the farm's item, reading it back yields the original state, and the
        // block becomes air.
        assertEquals(state, api.readFarmBlockItem(api.removeFarm(at).orElseThrow()).orElseThrow());
        assertEquals(AIR, at.getBlock().getType());
        assertFalse(api.isFarmBlock(at));
    }

    @Test
    void placeRegisterAndPickUp() {
        var api = api();
        var player = SERVER.join("Placer");
        UUID id = player.getUniqueId();
        // An array, so the test can switch off the cancelling after the listener is registered.
        boolean[] cancel = {true};
        SERVER.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(BlockPlaceEvent event) {
                if (cancel[0]) event.setCancelled(true);
            }
        }, plugin);
        var at = at(100, 64, 0);
        // While BlockPlaceEvent is cancelled, placeFarm returns empty and the block stays air.
        assertEquals(Optional.empty(), api.placeFarm(player, at, EMPTY));
        assertEquals(AIR, at.getBlock().getType());
        cancel[0] = false;
        assertEquals(id, api.placeFarm(player, at, EMPTY).orElseThrow().owner());

        // Picking up puts the farm block item into slot 0 of the placer's inventory.
        assertTrue(api.pickupFarm(player, at));
        assertTrue(api.isFarmBlockItem(player.getInventory().getItem(0)));
        // Registering on the air block left by pickup throws; once the block is END_PORTAL_FRAME
        // the same call succeeds.
        assertThrows(IllegalArgumentException.class, () -> api.registerFarm(at, id, EMPTY));
        at.getBlock().setType(END_PORTAL_FRAME);
        api.registerFarm(at, id, EMPTY);
        assertTrue(api.isFarmBlock(at));
    }

    @Test
    void upgradesAndMenusFollowRights() {
        var api = api();
        StandInPlayer owner = SERVER.join("Upgrader"), friend = SERVER.join("Friend"), outsider = SERVER.join("Outsider");
        var at = at(200, 64, 0);
        api.createFarm(at, owner.getUniqueId(), EMPTY);
        // With 12 levels, the first AREA upgrade costs 5 (12 to 7), the second finds 7 too few,
        // and the downgrade refunds the 5.
        owner.setLevel(12);
        assertEquals(SUCCESS, api.upgrade(owner, at, AREA));
        assertEquals(7, owner.getLevel());
        assertEquals(INSUFFICIENT_FUNDS, api.upgrade(owner, at, AREA));
        assertEquals(SUCCESS, api.downgrade(owner, at, AREA));
        assertEquals(12, owner.getLevel());
        // The area is back at its lowest level, so a further downgrade is refused with MIN_LEVEL.
        assertEquals(MIN_LEVEL, api.downgrade(owner, at, AREA));
        // setUpgradeLevel charges nothing; at speed 10 the next upgrade gives MAX_LEVEL, and 11 is
        // rejected in argumentsAreChecked.
        api.setUpgradeLevel(at, SPEED, 10);
        assertEquals(MAX_LEVEL, api.upgrade(owner, at, SPEED));
        // Speed is already at its maximum, yet the outsider gets NO_PERMISSION, so rights are
        // checked before the level.
        assertEquals(NO_PERMISSION, api.upgrade(outsider, at, SPEED));
        // The farm is at y 64, so nothing is found at 200,80,0.
        assertEquals(FARM_NOT_FOUND, api.upgrade(owner, at(200, 80, 0), AREA));

        // A trusted player may open the main menu but not the upgrades menu; an outsider gets
        // neither, and the owner can open seed storage.
        api.addPlayer(at, friend.getUniqueId());
        assertTrue(api.openMenu(friend, at, FarmMenu.MAIN));
        assertInstanceOf(Gui.class, friend.getOpenInventory().getTopInventory().getHolder());
        assertFalse(api.openMenu(friend, at, FarmMenu.UPGRADES));
        assertFalse(api.openMenu(outsider, at, FarmMenu.MAIN));
        assertTrue(api.openMenu(owner, at, FarmMenu.SEED_STORAGE));
    }

    @Test
    void editsAreSavedAndReloaded() throws Exception {
        var api = api();
        var owner = SERVER.join("Editor");
        // friend is a random UUID that never joined, and addPlayer still accepts it.
        UUID id = owner.getUniqueId(), friend = UUID.randomUUID();
        var at = at(300, 64, 0);
        api.createFarm(at, id, EMPTY);
        api.setFuelSeconds(at, 100);
        api.addFuelSeconds(at, 50);
        owner.getInventory().addItem(new ItemStack(COAL), api.createItem(FarmItemType.FUEL, 3));
        // Only the 3 fuel items are taken: the coal stays in slot 0 and the fuel's slot 1 is
        // emptied. The saved 1050 = 100 + 50 + 3 × 300, so each item was worth 300 seconds here.
        assertEquals(3, api.loadFuel(at, owner.getInventory()));
        assertNull(owner.getInventory().getItem(1));

        api.addSeeds(at, WHEAT_SEEDS, 5);
        api.setSeedAmount(at, CARROT, 2);
        // Removing 6 of the 5 wheat seeds fails and takes nothing, since removing 5 then succeeds
        // and only the 2 carrots are saved.
        assertFalse(api.removeSeeds(at, WHEAT_SEEDS, 6));
        assertTrue(api.removeSeeds(at, WHEAT_SEEDS, 5));

        // The owner cannot be added, and adding friend a second time returns false.
        assertFalse(api.addPlayer(at, id));
        assertTrue(api.addPlayer(at, friend));
        assertFalse(api.addPlayer(at, friend));

        var near = block(303, 64, 0);
        var far = block(311, 64, 0);
        near.setType(CHEST);
        far.setType(CHEST);
        // The chest 3 blocks away links, while the one 11 blocks away is refused and is not saved.
        assertTrue(api.linkStorage(at, near));
        assertFalse(api.linkStorage(at, far));
        assertThrows(IllegalStateException.class, () -> api.setVContainerOutput(at, id));

        plugin.getFarmBlockManager().getFarm(at).setFarmType(FarmType.POTATO);
        // After refreshHologram, a text display shows the new potato type that was set directly on
        // the data.
        api.refreshHologram(at);
        assertTrue(WORLD.getEntitiesByClass(TextDisplay.class).stream().anyMatch(display -> PlainTextComponentSerializer.plainText().serialize(display.text()).contains(FarmType.POTATO.getDisplayName())));
        // 302,68,-2 is at offsets 2, 4 and -2, inside the level 1 area, and is queued once; x 303
        // is offset 3, outside -3 to 2, so it is refused.
        assertTrue(api.queueHarvest(at, at(302, 68, -2)));
        assertFalse(api.queueHarvest(at, at(302, 68, -2)));
        assertFalse(api.queueHarvest(at, at(303, 64, 0)));

        api.saveAll();
        // loadAll reads back what saveAll stored, so the checks below see persisted values rather
        // than live ones.
        var saved = plugin.getFarmBlockRepository().loadAll().stream().filter(farm -> farm.getLocation().equals(at)).findAny().orElseThrow();
        assertEquals(1050, saved.getFuelSeconds());
        assertEquals(Map.of(CARROT, 2), saved.getSeedStorage());
        assertEquals(List.of(near.getLocation()), saved.getLinkedStorages());
        // Runs the reload check again at the end.
        StandInHost.configure("config.yml", "fuel-item.runtime-seconds-per-item", 60);
        api.reload();
        assertEquals(60, api.getFuelSecondsPerItem());
    }

    @Test
    void argumentsAreChecked() {
        var api = api();
        var at = at(500, 64, 0);
        api.createFarm(at, SERVER.join("Checker").getUniqueId(), EMPTY);
        api.addFuelSeconds(at, 1);
        // Null arguments, including a location without a world, throw NullPointerException.
        assertThrows(NullPointerException.class, () -> api.placeFarm(null, at, EMPTY));
        assertThrows(NullPointerException.class, () -> api.getFarm(null));
        assertThrows(NullPointerException.class, () -> api.createFarmBlockItem((FarmItemState) null));
        assertThrows(NullPointerException.class, () -> api.isFarmBlock(new Location(null, 500, 64, 0)));
        assertThrows(IllegalArgumentException.class, () -> api.isFarmBlock(new Location(WORLD, 500, 320, 0)));
        assertThrows(IllegalArgumentException.class, () -> api.createItem(FarmItemType.FARM_BLOCK, 65));
        assertThrows(IllegalArgumentException.class, () -> api.addSeeds(at, STONE, 1));
        assertThrows(IllegalArgumentException.class, () -> api.setFuelSeconds(at, -1));
        assertThrows(IllegalArgumentException.class, () -> api.setUpgradeLevel(at, AREA, 11));
        // Adding Long.MAX_VALUE to 1 overflows and throws; the fuel check below shows that the
        // failed calls changed nothing.
        assertThrows(ArithmeticException.class, () -> api.addFuelSeconds(at, Long.MAX_VALUE));
        assertEquals(1, api.getFarm(at).orElseThrow().fuelSeconds());
    }

    @Test
    void otherThreadsAndDisabledApiAreRefused() throws Exception {
        var api = api();
        // A call from another thread fails, and the future wraps the IllegalStateException in an
        // ExecutionException.
        var fromThread = assertThrows(ExecutionException.class, () -> CompletableFuture.supplyAsync(api::getFarms).get());
        assertInstanceOf(IllegalStateException.class, fromThread.getCause());

        // After disable, the old instance refuses calls and the service is gone; it stays refused
        // even after re-enabling, so callers must load the API again.
        StandInHost.disable();
        assertThrows(IllegalStateException.class, api::getFarms);
        assertNull(api());
        StandInHost.enable();
        assertThrows(IllegalStateException.class, api::getFarms);
    }
}
