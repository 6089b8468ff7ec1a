package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.lastMessage;
import static com.dradavia.dradavia.StandInHost.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.LevelStats;
import com.dradavia.dradavia.util.ExperienceUtil;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Upgrades. */
class UpgradeTest {

    static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
    }

    /**
     * The order is area, speed, bonemeal, which the list assertions below rely on.
     */
    static List<Integer> levels(FarmBlockData farm) {
        return List.of(farm.getAreaUpgradeLevel(), farm.getSpeedUpgradeLevel(), farm.getBonemealUpgradeLevel());
    }

    @Test
    void clickBuysShiftClickSellsAndRefusalsChangeNothing() {
        StandInPlayer owner = SERVER.join("Buyer");
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        owner.rightClick(StandInHost.block(0, 64, 0));
        // Clicked before any levels are set; the check at the end of the purchases shows it
        // changed no upgrade level.
        owner.clickSlot(10, false);
        owner.setLevel(30);
        // With 30 levels, slots 11 (area), 13 (speed) and 15 (bonemeal) each buy level 1, and
        // together they cost 15 levels, leaving 15.
        owner.clickSlot(11, false);
        owner.clickSlot(13, false);
        owner.clickSlot(15, false);
        assertEquals(List.of(1, 1, 1), levels(farm));
        assertEquals(15, owner.getLevel());
        assertEquals(plugin.message("upgrade-bonemeal-success", "level", 1), lastMessage(owner));

        // A shift-click sells. The first one drops speed to 0 and refunds 5 levels (15 to 20); the
        // second is refused because speed is already at the minimum.
        owner.clickSlot(13, true);
        owner.clickSlot(13, true);
        assertEquals(message("min-level"), lastMessage(owner));
        assertEquals(List.of(1, 0, 1), levels(farm));
        assertEquals(20, owner.getLevel());

        // Area is already at level 1, so a maximum of 1 refuses the next area purchase.
        plugin.getSettingsConfig().set("upgrades.area.max-level", 1);
        owner.clickSlot(11, false);
        assertEquals(message("max-level"), lastMessage(owner));
        owner.setLevel(9);
        owner.clickSlot(15, false);
        // Bonemeal level 2 costs 10, one more than the 9 levels held, so the levels and XP stay as
        // they were.
        assertEquals(plugin.message("not-enough-levels", "cost", "10 XP"), lastMessage(owner));
        assertEquals(List.of(1, 0, 1), levels(farm));
        assertEquals(9, owner.getLevel());
    }

    @Test
    void costLookupOrderFormulaAndLevelStats() {
        YamlConfiguration config = plugin.getSettingsConfig();
        config.set("x.cost.formula", "1+({current-level}+{next-level})*{target-level}/4");
        // Only the formula is set so far, so level 2 takes its cost from the formula.
        assertEquals(3, cost(2));
        // Each key set below outranks the earlier ones for level 2: costs, then cost.fixed, then
        // cost.values.
        config.set("x.costs.2", 4);
        assertEquals(4, cost(2));
        config.set("x.cost.fixed.2", 3);
        assertEquals(3, cost(2));
        // A negative configured cost gives 0. Level 3 has no per-level entry, so it falls back to
        // the formula, which gives 5.
        config.set("x.cost.values.2", -1);
        assertEquals(0, cost(2));
        assertEquals(5, cost(3));
        // A formula whose result is negative also gives 0.
        config.set("x.cost.formula", "2-{next-level}*3");
        assertEquals(0, cost(1));
        // An unknown placeholder such as {level} makes the lookup throw.
        config.set("x.cost.formula", "{level}*2");
        assertThrows(IllegalArgumentException.class, () -> cost(1));
        // An upgrade with no cost configured at all costs Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, ExperienceUtil.getUpgradeCost(plugin, "y", 1));

        FarmBlockData farm = StandInHost.placeFarm(SERVER.join("Stats"), 100, 64, 0);
        assertEquals(new LevelStats(5, 2, 0, 0), farm.getLevelStats());
        farm.setAreaUpgradeLevel(2);
        farm.setSpeedUpgradeLevel(1);
        farm.setBonemealUpgradeLevel(3);
        assertEquals(new LevelStats(7, 6, 3 * 0.1, 2), farm.getLevelStats());
        // At bonemeal level 3 the third stat is 0.3; at level 12 it is capped at 1.0, not 1.2.
        farm.setBonemealUpgradeLevel(12);
        assertEquals(new LevelStats(7, 6, 1.0, 7), farm.getLevelStats());
    }

    static int cost(int level) {
        return ExperienceUtil.getUpgradeCost(plugin, "x", level);
    }
}
