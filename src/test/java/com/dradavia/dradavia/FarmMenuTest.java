/*
 * Drives the farm's main menu through joined players: who may open it, what each main-menu slot
 * does, which slots a trusted player is refused, and how the VContainer output toggle depends on
 * the hook setting. All tests share one enabled plugin, so each places its farm at its own x
 * coordinate to keep farms and blocks apart. Menus are opened by right-clicking the farm block and
 * read back through the top inventory.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.block;
import static com.dradavia.dradavia.StandInHost.lastMessage;
import static com.dradavia.dradavia.StandInHost.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavia.dradavia.lib.gui.guis.BaseGui;
import com.dradavia.dradavia.lib.gui.guis.Gui;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.util.ItemFactory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.VContainerStandIn;

/** Open the farm menu and its actions. */
class FarmMenuTest {

    static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        // The VContainer plugin runs but hooks.yml keeps its default, which
        // vContainerToggleNeedsTheHook relies on when it expects the hook-disabled message first.
        SERVER.enableStandIn(VContainerStandIn.class, "VContainer", StandInHost.PLUGINS);
        plugin = StandInHost.enable();
    }

    /**
     * Returns the item type in a slot of the open top inventory, or null when the slot is empty or
     * the holder is not a BaseGui, so null also means no plugin menu is open.
     */
    static Material top(StandInPlayer player, int slot) {
        var top = player.getOpenInventory().getTopInventory();
        ItemStack item = top.getHolder() instanceof BaseGui ? top.getItem(slot) : null;
        return item == null ? null : item.getType();
    }

    /**
     * Reopens the main menu, clicks one slot and reports what slot 11 of the resulting menu shows,
     * which tells the caller which submenu opened.
     */
    static Material menu(StandInPlayer player, FarmBlockData farm, int slot) {
        player.rightClick(farm.getLocation().getBlock());
        player.clickSlot(slot, false);
        return top(player, 11);
    }

    @Test
    void rightClickOpensTheMenuForOwnerTrustedAndAdminOnly() {
        StandInPlayer owner = SERVER.join("MenuOwner");
        StandInPlayer trusted = SERVER.join("MenuTrusted");
        StandInPlayer admin = SERVER.join("MenuAdmin");
        StandInPlayer other = SERVER.join("MenuOther");
        admin.grant("dradavia.admin");
        // The owner trusts MenuTrusted and the admin holds dradavia.admin, so MenuOther is the
        // only outsider.
        StandInHost.placeFarm(owner, 0, 64, 0);
        owner.performCommand("farmblock add MenuTrusted");
        for (StandInPlayer player : new StandInPlayer[] {owner, trusted, admin}) {
            player.rightClick(block(0, 64, 0));
            assertInstanceOf(Gui.class, player.getOpenInventory().getTopInventory().getHolder());
            assertEquals(Material.BOOK, top(player, 4));
        }

        other.rightClick(block(0, 64, 0));
        assertEquals(message("trusted-only"), lastMessage(other));
        assertNull(top(other, 4));
        // Closed first so the check below shows whether the ender eye click opened a menu.
        owner.closeInventory();
        owner.getInventory().setItemInMainHand(new ItemStack(Material.ENDER_EYE));
        owner.rightClick(block(0, 64, 0));
        assertEquals(message("eye-blocked"), lastMessage(owner));
        assertNull(top(owner, 4));
    }

    @Test
    void mainMenuActions() throws Exception {
        StandInPlayer owner = SERVER.join("ActOwner");
        FarmBlockData farm = StandInHost.placeFarm(owner, 100, 64, 0);
        owner.rightClick(block(100, 64, 0));
        // Slot 11 switches the type from the default WHEAT to CARROT; the flush and loadAll prove
        // the change reached the repository.
        owner.clickSlot(11, false);
        assertEquals(FarmType.CARROT, farm.getFarmType());
        plugin.getFarmBlockManager().flushDirtyFarmsSync();
        assertTrue(plugin.getFarmBlockRepository().loadAll().stream()
                .anyMatch(saved -> saved.getLocation().equals(farm.getLocation()) && saved.getFarmType() == FarmType.CARROT));

        owner.clickSlot(13, false);
        assertEquals(message("no-fuel"), lastMessage(owner));
        // Fuel items of 3 and 2 plus 5 coal: the click takes all five fuel items, including the
        // stack in slot 20, giving 5 × 300 = 1500 seconds, and leaves the coal where addItem put
        // it.
        owner.getInventory().addItem(ItemFactory.createFuelItem(plugin, 3), new ItemStack(Material.COAL, 5));
        owner.getInventory().setItem(20, ItemFactory.createFuelItem(plugin, 2));
        owner.clickSlot(13, false);
        assertEquals(5 * 300, farm.getFuelSeconds());
        assertTrue(Arrays.stream(owner.getInventory().getContents()).noneMatch(item -> ItemFactory.isFuelItem(plugin, item)));
        assertEquals(Material.COAL, owner.getInventory().getItem(1).getType());

        // Slot 10 leads to a menu with grass in slot 11, slot 15 to one showing the carrot, and
        // slot 16 to one with an arrow in slot 53.
        assertEquals(Material.GRASS_BLOCK, menu(owner, farm, 10));
        assertEquals(Material.CARROT, menu(owner, farm, 15));
        menu(owner, farm, 16);
        assertEquals(Material.ARROW, top(owner, 53));

        // Link mode closes the menu and leaves the owner linking.
        menu(owner, farm, 12);
        assertEquals(message("link-mode"), lastMessage(owner));
        assertNull(top(owner, 4));
        assertTrue(plugin.getLinkingManager().isLinking(owner));

        // Slot 22 picks up the farm: it is gone from the manager and the world, and a farm block
        // item is in the owner's inventory.
        menu(owner, farm, 22);
        assertNull(plugin.getFarmBlockManager().getFarm(farm.getLocation()));
        assertEquals(Material.AIR, block(100, 64, 0).getType());
        assertTrue(Arrays.stream(owner.getInventory().getContents()).anyMatch(item -> ItemFactory.isFarmBlockItem(plugin, item)));
    }

    @Test
    void trustedPlayerIsRefusedManageActions() {
        StandInPlayer owner = SERVER.join("RefOwner");
        StandInPlayer trusted = SERVER.join("RefTrusted");
        FarmBlockData farm = StandInHost.placeFarm(owner, 200, 64, 0);
        owner.performCommand("farmblock add RefTrusted");
        trusted.rightClick(block(200, 64, 0));
        // Every manage slot must answer owner-only and keep the main menu open; slots 13 and 16
        // are not in this list.
        for (int slot : new int[] {10, 11, 12, 14, 15, 22}) {
            // Cleared so that lastMessage belongs to this click alone.
            trusted.getMessages().clear();
            trusted.clickSlot(slot, false);
            assertEquals(message("owner-only"), lastMessage(trusted), "slot " + slot);
            assertEquals(Material.BOOK, top(trusted, 4));
        }
        // Nothing changed behind the refusals: the type, the linking state and the farm object are
        // all the same.
        assertEquals(FarmType.WHEAT, farm.getFarmType());
        assertFalse(plugin.getLinkingManager().isLinking(trusted));
        assertSame(farm, plugin.getFarmBlockManager().getFarm(farm.getLocation()));
    }

    @Test
    void vContainerToggleNeedsTheHook() throws Exception {
        StandInPlayer owner = SERVER.join("VcOwner");
        FarmBlockData farm = StandInHost.placeFarm(owner, 300, 64, 0);
        owner.rightClick(block(300, 64, 0));
        owner.clickSlot(14, false);
        assertEquals(message("vcontainer-hook-disabled"), lastMessage(owner));
        assertFalse(farm.isUsingVContainerOutput());

        // Enabling the hook in hooks.yml and reloading turns the same click into an on/off toggle.
        StandInHost.configure("hooks.yml", "hooks.vcontainer.enabled", true);
        plugin.reloadPlugin();
        owner.clickSlot(14, false);
        assertTrue(farm.isUsingVContainerOutput());
        assertEquals(message("vcontainer-output-enabled"), lastMessage(owner));
        owner.clickSlot(14, false);
        assertFalse(farm.isUsingVContainerOutput());
        assertEquals(message("vcontainer-output-disabled"), lastMessage(owner));
    }
}
