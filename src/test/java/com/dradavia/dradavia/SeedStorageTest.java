/*
 * Tests the seed storage view of a farm's menu. A plain click on the wheat seeds slot deposits
 * every wheat seed stack from the inventory, a shift-click withdraws as much as fits, and clicks
 * with nothing to move send no message. openSeeds places a farm, opens its menu with a right-click
 * and clicks slot 15, which the tests expect to show the seed view, where slot 10 handles wheat
 * seeds.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.block;
import static com.dradavia.dradavia.StandInHost.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dradavia.dradavia.models.FarmBlockData;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Seed storage. */
class SeedStorageTest {

    static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
    }

    static FarmBlockData openSeeds(StandInPlayer owner, int x) {
        FarmBlockData farm = StandInHost.placeFarm(owner, x, 64, 0);
        owner.rightClick(block(x, 64, 0));
        // false means a plain click, not a shift-click.
        owner.clickSlot(15, false);
        return farm;
    }

    static String text(String key, int amount) {
        // The amount is filled in by the plug-in, and the seed placeholder is replaced here with
        // the name it sends for wheat seeds.
        return plugin.message(key, "amount", amount).replace("{seed}", "Búza");
    }

    static int count(StandInPlayer player, Material material) {
        // Sums the stack sizes over all slots, skipping empty (null) slots.
        return Arrays.stream(player.getInventory().getContents())
                .filter(item -> item != null && item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void clickDepositsEverySeedStackAndShiftClickWithdrawsThem() {
        StandInPlayer owner = SERVER.join("SeedOwner");
        FarmBlockData farm = openSeeds(owner, 0);
        owner.getInventory().setItem(3, new ItemStack(Material.WHEAT_SEEDS, 64));
        owner.getInventory().setItem(9, new ItemStack(Material.WHEAT_SEEDS, 64));
        owner.getInventory().setItem(20, new ItemStack(Material.WHEAT_SEEDS, 22));
        owner.getInventory().setItem(4, new ItemStack(Material.CARROT, 5));
        // The stacks in slots 3, 9 and 20 hold 64+64+22 = 150 wheat seeds, and all of them go in;
        // the carrots in slot 4 are left alone.
        owner.clickSlot(10, false);
        assertEquals(150, farm.getSeedAmount(Material.WHEAT_SEEDS));
        assertEquals(0, count(owner, Material.WHEAT_SEEDS));
        assertEquals(5, count(owner, Material.CARROT));
        assertEquals(text("seed-deposit", 150), lastMessage(owner));

        owner.clickSlot(10, true);
        assertEquals(0, farm.getSeedAmount(Material.WHEAT_SEEDS));
        assertEquals(150, count(owner, Material.WHEAT_SEEDS));
        assertEquals(text("seed-withdraw", 150), lastMessage(owner));
    }

    @Test
    void withdrawTakesOnlyWhatFitsAndEmptyClicksDoNothing() {
        StandInPlayer owner = SERVER.join("FullOwner");
        FarmBlockData farm = openSeeds(owner, 100);
        // With nothing stored and no seeds held, neither click sends a message, so the last
        // message is still the one sent on placement.
        owner.clickSlot(10, false);
        owner.clickSlot(10, true);
        assertEquals(StandInHost.message("farm-placed"), lastMessage(owner));

        farm.addSeeds(Material.WHEAT_SEEDS, 150);
        // With every slot full of stone except slot 7, which holds 30 seeds, only 34 more seeds
        // fit. The withdraw takes 34, leaving 64 held and 150−34 = 116 stored.
        for (int slot = 0; slot < 36; slot++) {
            owner.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        owner.getInventory().setItem(7, new ItemStack(Material.WHEAT_SEEDS, 30));
        owner.clickSlot(10, true);
        assertEquals(64, count(owner, Material.WHEAT_SEEDS));
        assertEquals(116, farm.getSeedAmount(Material.WHEAT_SEEDS));
        assertEquals(text("seed-withdraw", 34), lastMessage(owner));
    }
}
