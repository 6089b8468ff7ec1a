/*
 * Checks picking a farm back up, by a sneaking right-click or by breaking it, and that only its
 * owner or an operator can do so. Every farm is placed from an item built from STATE, and the item
 * given back must read as equal to STATE. assertGone flushes pending changes synchronously, counts
 * the rows at the farm's x, and then checks the block: one row means the frame is still there,
 * zero means air.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.block;
import static com.dradavia.dradavia.StandInHost.lastMessage;
import static com.dradavia.dradavia.StandInHost.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.api.FarmItemState;
import com.dradavia.dradavia.models.FarmType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Pick up a farm. */
class PickupTest {

    /**
     * In constructor order: type BEETROOT, 900 fuel seconds, area level 1, speed level 2, bonemeal
     * level 3, a random output owner and 7 beetroot seeds.
     */
    static final FarmItemState STATE = new FarmItemState(FarmType.BEETROOT, 900, 1, 2, 3, UUID.randomUUID(),
            Map.of(Material.BEETROOT_SEEDS, 7));
    static DradaViaPlugin plugin;
    static DradaViaAPI api;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
        api = SERVER.getServicesManager().load(DradaViaAPI.class);
    }

    /**
     * Returns the block rather than the farm data, because assertGone works from the block.
     */
    static Block place(StandInPlayer owner, int x) {
        owner.getInventory().setItemInMainHand(api.createFarmBlockItem(STATE));
        owner.placeBlock(block(x, 64, 0));
        return block(x, 64, 0);
    }

    static void assertGone(Block farm, int rows) throws Exception {
        // Without the synchronous flush, the row count could still show a farm whose removal has
        // not been written yet.
        plugin.getFarmBlockManager().flushDirtyFarmsSync();
        try (Connection connection = plugin.getDatabaseManager().getConnection();
                var query = connection.prepareStatement("SELECT COUNT(*) FROM dradavia_farms WHERE x = ?")) {
            query.setInt(1, farm.getX());
            ResultSet result = query.executeQuery();
            result.next();
            assertEquals(rows, result.getInt(1));
        }
        // The expected row count also selects the expected block: 1 keeps END_PORTAL_FRAME and 0
        // expects AIR.
        assertEquals(rows == 0 ? Material.AIR : Material.END_PORTAL_FRAME, farm.getType());
    }

    @Test
    void sneakRightClickGivesTheFarmBackAndRemovesItsRow() throws Exception {
        StandInPlayer owner = SERVER.join("Picker"), stranger = SERVER.join("Sneaker");
        Block farm = place(owner, 0);
        stranger.setSneaking(true);
        // A stranger's sneaking click must change nothing: the row and the block both stay.
        stranger.rightClick(farm);
        assertGone(farm, 1);
        owner.setSneaking(true);
        owner.rightClick(farm);
        // The returned farm item is expected in slot 0 of the owner's inventory.
        assertEquals(Optional.of(STATE), api.readFarmBlockItem(owner.getInventory().getItem(0)));
        assertEquals(message("pickup-success"), lastMessage(owner));
        assertGone(farm, 0);
    }

    @Test
    void onlyOwnersAndAdminsBreakItAndAFullInventoryDropsIt() throws Exception {
        StandInPlayer stranger = SERVER.join("Stranger"), admin = SERVER.join("Admin");
        Block farm = place(SERVER.join("Breaker"), 100);
        stranger.breakBlock(farm);
        assertEquals(message("owner-only"), lastMessage(stranger));
        assertGone(farm, 1);

        admin.setOp(true);
        // Filling all 36 storage slots with full stone stacks leaves no room for the farm item, so
        // it has to drop.
        for (int slot = 0; slot < 36; slot++) {
            admin.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        admin.breakBlock(farm);
        assertEquals(message("pickup-full"), lastMessage(admin));
        // The first Item entity in the world is taken to be the dropped farm item.
        Item dropped = StandInHost.WORLD.getEntitiesByClass(Item.class).iterator().next();
        assertEquals(Optional.of(STATE), api.readFarmBlockItem(dropped.getItemStack()));
        // The drop sits at the block centre, 0.5 in from the corner on each axis; for example,
        // (100,64,0) gives (100.5,64.5,0.5).
        assertEquals(farm.getLocation().add(0.5, 0.5, 0.5), dropped.getLocation());
        assertGone(farm, 0);
    }
}
