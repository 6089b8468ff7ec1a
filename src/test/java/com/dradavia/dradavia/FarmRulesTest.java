/*
 * Unit checks on the farm data rules, with no menus and no ticking: FarmItemState validation, how
 * ItemFactory reads a farm block item whose stored values are missing or corrupt, fuel draining,
 * and all-or-nothing seed removal.
 */
package com.dradavia.dradavia;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavia.dradavia.api.FarmItemState;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.util.ItemFactory;
import com.dradavia.dradavia.util.ItemFactory.FarmBlockItemState;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The farm model's item state, fuel and seed rules. */
class FarmRulesTest {

    static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
    }

    /**
     * Location of a block in the test world, used to build FarmBlockData directly.
     */
    static Location at(int x, int y, int z) {
        return StandInHost.block(x, y, z).getLocation();
    }

    @Test
    void itemStatesRefuseNegativeValuesAndBadSeeds() {
        // A negative second value is rejected, and so are seed maps holding a non-seed material or
        // a zero count.
        assertThrows(IllegalArgumentException.class, () -> new FarmItemState(FarmType.WHEAT, -1, 0, 0, 0, null, Map.of()));
        for (var seeds : List.of(Map.of(STONE, 1), Map.of(CARROT, 0))) {
            assertThrows(IllegalArgumentException.class, () -> new FarmItemState(FarmType.WHEAT, 0, 0, 0, 0, null, seeds));
        }
    }

    @Test
    void missingOrCorruptItemValuesFallBack() {
        var item = ItemFactory.createFarmBlockItem(plugin, 1);
        // A new farm block item carries no stored state and reads as the empty state.
        assertEquals(FarmBlockItemState.empty(), ItemFactory.readFarmBlockState(item));
        var meta = item.getItemMeta();
        var data = meta.getPersistentDataContainer();
        // Each bad value falls back on its own. The unknown type gives WHEAT. Seed entries with a
        // non-number, an unknown material, a negative count or no content are dropped, so only
        // WHEAT_SEEDS=3 survives. An owner that is not a UUID becomes null.
        data.set(new NamespacedKey(plugin, "farm_block_state_type"), PersistentDataType.STRING, "RICE");
        data.set(new NamespacedKey(plugin, "farm_block_state_seeds"), PersistentDataType.STRING, "CARROT=x;RICE=2;POTATO=-1;=;WHEAT_SEEDS=3");
        data.set(new NamespacedKey(plugin, "farm_block_state_vcontainer_owner"), PersistentDataType.STRING, "nobody");
        item.setItemMeta(meta);
        assertEquals(new FarmBlockItemState(FarmType.WHEAT, 0, 0, 0, 0, false, null, Map.of(WHEAT_SEEDS, 3)), ItemFactory.readFarmBlockState(item));
    }

    @Test
    void fuelStopsAtZeroAndSeedsLeaveWholeOrNotAtAll() {
        var farm = new FarmBlockData(at(0, 64, 0), null, FarmType.WHEAT, 0, 0, 0, 10, false, null, List.of(), Set.of(), Map.of(CARROT, 3));
        // Taking 25 from 10 leaves 0, not -15.
        farm.consumeFuelSeconds(25);
        assertEquals(0, farm.getFuelSeconds());
        // Asking for 4 of 3 fails and removes nothing; taking 2 and then 1 empties the entry,
        // which is dropped from the map rather than kept at zero.
        assertFalse(farm.removeSeeds(CARROT, 4));
        assertTrue(farm.removeSeeds(CARROT, 2));
        assertEquals(Map.of(CARROT, 1), farm.getSeedStorage());
        assertTrue(farm.removeSeeds(CARROT, 1));
        assertEquals(Map.of(), farm.getSeedStorage());
    }
}
