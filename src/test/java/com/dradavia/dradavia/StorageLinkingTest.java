/*
 * Tests link mode, in which a player's next right-click on a block links or unlinks that block as
 * one of a farm's output storages. Link mode starts either from slot 12 of the farm menu or from
 * the linking manager's begin, and the tests expect it to end after one deciding click. VContainer
 * is enabled and its hook switched on before DradaVia is enabled, so the personal and shared
 * storage blocks placed through it are known to the farm. The farms sit at x 0, 100 and 200, with
 * their storages a few blocks away.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.block;
import static com.dradavia.dradavia.StandInHost.lastMessage;
import static com.dradavia.dradavia.StandInHost.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavia.dradavia.models.FarmBlockData;

import hu.vzone.vcontainer.api.StorageBlockType;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.VContainerStandIn;

/** Storage linking. */
class StorageLinkingTest {

    static DradaViaPlugin plugin;
    static VContainerStandIn vc;

    @BeforeAll
    static void setUp() throws Exception {
        // The other plug-in and the hook setting are put in place first, so both are there when
        // DradaVia is enabled.
        vc = (VContainerStandIn) SERVER.enableStandIn(VContainerStandIn.class, "VContainer", StandInHost.PLUGINS);
        StandInHost.configure("hooks.yml", "hooks.vcontainer.enabled", true);
        plugin = StandInHost.enable();
    }

    /**
     * Sets the block at (x, 64, z) to the given type and returns it.
     */
    static Block storage(int x, int z, Material type) {
        Block block = block(x, 64, z);
        block.setType(type);
        return block;
    }

    @Test
    void linkModeFromTheMenuLinksAndUnlinksStorages() {
        StandInPlayer owner = SERVER.join("Linker");
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        Block chest = storage(3, 0, Material.CHEST);
        owner.rightClick(block(0, 64, 0));
        owner.clickSlot(12, false);
        assertEquals(message("link-mode"), lastMessage(owner));

        // false means the click was taken by linking and the chest did not open.
        assertFalse(owner.rightClick(chest));
        assertEquals(message("storage-linked"), lastMessage(owner));
        assertEquals(List.of(chest.getLocation()), farm.getLinkedStorages());

        // Clicking an already linked storage again in link mode unlinks it.
        plugin.getLinkingManager().begin(owner, farm);
        owner.rightClick(chest);
        assertEquals(message("storage-unlinked"), lastMessage(owner));
        assertTrue(farm.getLinkedStorages().isEmpty());

        Block hopper = storage(0, 3, Material.HOPPER);
        plugin.getLinkingManager().begin(owner, farm);
        owner.rightClick(hopper);
        assertEquals(List.of(hopper.getLocation()), farm.getLinkedStorages());
        // Breaking a linked storage also drops its link.
        owner.breakBlock(hopper);
        assertTrue(farm.getLinkedStorages().isEmpty());
    }

    @Test
    void distanceOtherBlocksAndRightsAreChecked() {
        StandInPlayer owner = SERVER.join("Measurer");
        FarmBlockData farm = StandInHost.placeFarm(owner, 100, 64, 0);
        Block far = storage(111, 0, Material.TRAPPED_CHEST);
        plugin.getLinkingManager().begin(owner, farm);
        // Stone is not a storage, so the click is ignored and link mode stays on.
        owner.rightClick(storage(105, 0, Material.STONE));
        assertEquals(message("link-mode"), lastMessage(owner));
        // This chest is 11 blocks from the farm at x=100, so it is too far; the one at x=110, 10
        // blocks away, links, so 10 is accepted here.
        owner.rightClick(far);
        assertEquals(message("storage-too-far"), lastMessage(owner));
        // The failed click ended link mode, so the chest opens now.
        assertTrue(owner.rightClick(far));

        Block edge = storage(110, 0, Material.TRAPPED_CHEST);
        plugin.getLinkingManager().begin(owner, farm);
        owner.rightClick(edge);
        assertEquals(List.of(edge.getLocation()), farm.getLinkedStorages());

        StandInPlayer stranger = SERVER.join("Stranger");
        // begin is called for a stranger directly, so the owner check has to happen on the click,
        // and the farm keeps its single link.
        plugin.getLinkingManager().begin(stranger, farm);
        stranger.rightClick(edge);
        assertEquals(message("owner-only"), lastMessage(stranger));
        assertEquals(1, farm.getLinkedStorages().size());
    }

    @Test
    void aPersonalVContainerStorageTogglesTheOutputOwner() {
        StandInPlayer owner = SERVER.join("Container");
        FarmBlockData farm = StandInHost.placeFarm(owner, 200, 64, 0);
        Block personal = storage(202, 0, Material.STONE);
        Block shared = storage(198, 0, Material.STONE);
        // Both storages stand on plain stone and belong to the farm's owner; one is personal and
        // one is shared.
        vc.placeStorageBlock(personal, StorageBlockType.PERSONAL, owner.getUniqueId());
        vc.placeStorageBlock(shared, StorageBlockType.SHARED, owner.getUniqueId());

        plugin.getLinkingManager().begin(owner, farm);
        // A personal storage is not added to the linked list; it sets the output owner, and a
        // second click on it turns the output off again.
        owner.rightClick(personal);
        assertEquals(message("vcontainer-output-enabled"), lastMessage(owner));
        assertEquals(owner.getUniqueId(), farm.getVContainerOutputOwner());

        plugin.getLinkingManager().begin(owner, farm);
        owner.rightClick(personal);
        assertEquals(message("vcontainer-output-disabled"), lastMessage(owner));
        assertFalse(farm.isUsingVContainerOutput());

        plugin.getLinkingManager().begin(owner, farm);
        // A shared storage is refused: the output owner stays unset and no link is added.
        owner.rightClick(shared);
        assertEquals(message("vcontainer-personal-only"), lastMessage(owner));
        assertNull(farm.getVContainerOutputOwner());
        assertTrue(farm.getLinkedStorages().isEmpty());
    }
}
