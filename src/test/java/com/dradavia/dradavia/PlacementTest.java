/*
 * Checks that placing a farm item restores its stored state, that the limit permission caps how
 * many farms a player has, that farms keep a minimum spacing, and that an ordinary end portal
 * frame makes no farm. Both tests share one enabled plug-in and place far apart, at x 0 to 200 and
 * 1000 to 2000.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.block;
import static com.dradavia.dradavia.StandInHost.lastMessage;
import static com.dradavia.dradavia.StandInHost.message;
import static com.dradavia.dradavia.StandInHost.placeFarm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.api.FarmItemState;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Place a farm. */
class PlacementTest {

    static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
    }

    @Test
    void placingRestoresTheItemStateWithinThePlayersLimit() {
        StandInPlayer owner = SERVER.join("Placer");
        // A limit of 2 allows the farms at x=0 and x=100, so the third, at x=200, is refused.
        owner.grant("dradavia.limit.2");
        UUID output = UUID.randomUUID();
        FarmItemState state = new FarmItemState(FarmType.CARROT, 600, 2, 3, 1, output, Map.of(Material.CARROT, 10));
        owner.getInventory().setItemInMainHand(SERVER.getServicesManager().load(DradaViaAPI.class).createFarmBlockItem(state));
        owner.placeBlock(block(0, 64, 0));
        FarmBlockData farm = plugin.getFarmBlockManager().getFarm(block(0, 64, 0).getLocation());
        // All fields are compared as one list. 600L is needed because a boxed Integer 600 would
        // not equal a long fuel value. The output flag is expected true because the item carried
        // an output owner.
        assertEquals(List.of(FarmType.CARROT, 600L, 2, 3, 1, true, output, Map.of(Material.CARROT, 10)),
                List.of(farm.getFarmType(), farm.getFuelSeconds(), farm.getAreaUpgradeLevel(), farm.getSpeedUpgradeLevel(),
                        farm.getBonemealUpgradeLevel(), farm.isUsingVContainerOutput(), farm.getVContainerOutputOwner(), farm.getSeedStorage()));
        assertEquals(message("farm-placed"), lastMessage(owner));

        assertNotNull(placeFarm(owner, 100, 64, 0));
        assertNull(placeFarm(owner, 200, 64, 0));
        assertEquals(message("farm-limit"), lastMessage(owner));
        // A refused placement leaves air, not a bare frame.
        assertEquals(Material.AIR, block(200, 64, 0).getType());
    }

    @Test
    void spacingIsKeptOnEveryAxisAndAPlainFrameMakesNoFarm() {
        StandInPlayer second = SERVER.join("Spacer2");
        placeFarm(SERVER.join("Spacer"), 1000, 64, 0);
        // This spot is 14 off on X and Z and 4 on Y from the farm at (1000,64,0), so it is
        // refused. Being 5 up on Y alone (1000,69,0), or 15 off on X alone (1015,64,0), is
        // accepted, so meeting the limit on any single axis is enough.
        assertNull(placeFarm(second, 1014, 68, 14));
        assertEquals(plugin.message("too-close", "distance", "15 X/Z és 5 Y"), lastMessage(second));
        assertNotNull(placeFarm(second, 1000, 69, 0));
        assertNotNull(placeFarm(SERVER.join("Spacer3"), 1015, 64, 0));

        StandInPlayer plain = SERVER.join("Plain");
        ItemStack frame = new ItemStack(Material.END_PORTAL_FRAME);
        ItemMeta meta = frame.getItemMeta();
        // Custom model data alone does not make a farm item; the block is placed as an ordinary
        // frame with no farm behind it.
        meta.setCustomModelData(1);
        frame.setItemMeta(meta);
        plain.getInventory().setItemInMainHand(frame);
        plain.placeBlock(block(2000, 64, 0));
        assertEquals(Material.END_PORTAL_FRAME, block(2000, 64, 0).getType());
        assertNull(plugin.getFarmBlockManager().getFarm(block(2000, 64, 0).getLocation()));
    }
}
