/*
 * Builds and runs a menu where a player raises or lowers a farm block's area, speed and bonemeal
 * upgrade levels, paying experience levels to upgrade and getting them back on downgrade. open
 * reads upgrade-gui.yml, renders it and starts an auto refresh that re-runs render every 20 ticks.
 * render places the items from the config's "items" section, and createActionItem binds each
 * item's action string to a click handler. createItem filters each item's lore and fills its
 * placeholders from the farm's current levels. Every upgrade and downgrade handler checks a bound,
 * charges or refunds, sets the level, saves the farm, refreshes its hologram, sends a message and
 * plays a sound.
 */
package com.dradavia.dradavia.gui;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.lib.gui.guis.Gui;
import com.dradavia.dradavia.lib.gui.guis.GuiItem;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.LevelStats;
import com.dradavia.dradavia.util.ExperienceUtil;
import com.dradavia.dradavia.util.GuiUpdateHelper;
import com.dradavia.dradavia.util.MenuItemUtil;
import com.dradavia.dradavia.util.MessageUtility;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class UpgradeGui {

    private final DradaViaPlugin plugin;

    public UpgradeGui(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The config fetched here is captured by both the first render and the refresh lambda, so this
     * menu keeps using this same object for as long as it is open.
     */
    public void open(Player player, FarmBlockData farm) {
        YamlConfiguration guiConfig = plugin.getMenuConfig("upgrade-gui.yml");
        Gui gui = Gui.gui()
                .title(deserialize(guiConfig.getString("title", "Fejleszt\u00e9sek")))
                .rows(guiConfig.getInt("rows", 3))
                .create();

        // Cancelling every click by default keeps players from taking or placing items in the
        // menu, including in slots that have no handler of their own.
        gui.setDefaultClickAction(event -> event.setCancelled(true));
        render(gui, guiConfig, player, farm);
        gui.open(player);
        // The 20L period means a re-render once per second at the usual 20 ticks per second, so
        // levels and costs shown in lore keep up with changes made elsewhere while the menu stays
        // open.
        GuiUpdateHelper.startAutoRefresh(plugin, player, gui,
                () -> render(gui, guiConfig, player, farm), 20L);
    }

    private void render(Gui gui, YamlConfiguration guiConfig, Player player, FarmBlockData farm) {
        // Clearing first means each render rebuilds the menu from scratch, so no item from an
        // earlier render stays behind.
        gui.clearItems();
        var items = guiConfig.getConfigurationSection("items");
        // With no "items" section the menu is left empty after the clear.
        if (items == null) {
            return;
        }

        ConfigurationSection fillerSection = items.getConfigurationSection("Filler");
        if (fillerSection != null) {
            // The filler goes in before the loop, so any slot item placed below replaces the
            // filler in its slot; it passes identity, so its text gets no placeholder replacement.
            gui.getFiller().fill(new GuiItem(
                    MenuItemUtil.createItem(fillerSection, this::identity),
                    event -> event.setCancelled(true)));
        }

        for (String key : items.getKeys(false)) {
            // Any casing of Filler is skipped here, so the filler definition is never placed again
            // as a slot item.
            if (key.equalsIgnoreCase("Filler")) {
                continue;
            }

            ConfigurationSection section = items.getConfigurationSection(key);
            if (section == null) {
                continue;
            }

            // A missing slot falls back to -1, and entries with a negative slot are not drawn.
            int slot = MenuItemUtil.getSlot(section, -1);
            if (slot < 0) {
                continue;
            }

            // Lowercasing with Locale.ROOT lets "Upgrade-Area" match the switch cases no matter
            // what the server's default locale is.
            String action = MenuItemUtil.getAction(section).toLowerCase(Locale.ROOT);
            gui.setItem(slot, createActionItem(section, action, player, farm, gui, guiConfig));
        }
    }

    private GuiItem createActionItem(ConfigurationSection section, String action, Player player, FarmBlockData farm,
            Gui gui, YamlConfiguration guiConfig) {
        // The lore is filled in once with the current values; it only changes when render runs
        // again after a click or on the next refresh.
        ItemStack item = createItem(section, farm);

        // For the three upgrade actions a plain click upgrades and a shift click downgrades, then
        // the menu is redrawn at once rather than waiting up to a second for the refresh.
        return switch (action) {
            // Leaves this menu by opening the farm block's main menu for the same player and farm.
            case "back-main" -> new GuiItem(item, event ->
                    plugin.getFarmBlockGui().open(player, farm));
            case "upgrade-area" -> new GuiItem(item, event -> {
                if (event.isShiftClick()) {
                    downgradeArea(player, farm);
                } else {
                    upgradeArea(player, farm);
                }
                render(gui, guiConfig, player, farm);
                gui.update();
            });
            case "upgrade-speed" -> new GuiItem(item, event -> {
                if (event.isShiftClick()) {
                    downgradeSpeed(player, farm);
                } else {
                    upgradeSpeed(player, farm);
                }
                render(gui, guiConfig, player, farm);
                gui.update();
            });
            case "upgrade-bonemeal" -> new GuiItem(item, event -> {
                if (event.isShiftClick()) {
                    downgradeBonemeal(player, farm);
                } else {
                    upgradeBonemeal(player, farm);
                }
                render(gui, guiConfig, player, farm);
                gui.update();
            });
            // Unknown or empty actions become items that do nothing but cancel the click.
            default -> new GuiItem(item, event -> event.setCancelled(true));
        };
    }

    /**
     * Example: at area level 3 with max 10, the next level is 4, and the cost for level 4 is
     * checked and taken before the level is set to 4 and saved; at level 10 the next level, 11, is
     * past the max, so only the max-level message is sent.
     */
    private void upgradeArea(Player player, FarmBlockData farm) {
        int currentLevel = farm.getAreaUpgradeLevel();
        int nextLevel = currentLevel + 1;
        int maxLevel = plugin.getSettingsConfig().getInt("upgrades.area.max-level", 10);
        if (nextLevel > maxLevel) {
            player.sendMessage(plugin.message("max-level"));
            return;
        }

        int cost = ExperienceUtil.getUpgradeCost(plugin, "upgrades.area", nextLevel);

        if (!ExperienceUtil.hasEnoughLevels(plugin, player, cost)) {
            player.sendMessage(plugin.message("not-enough-levels", "cost", ExperienceUtil.formatCost(plugin, cost)));
            return;
        }

        // Levels are taken before the farm changes, so when the player can't afford the upgrade
        // the earlier return leaves both the player and the farm untouched.
        ExperienceUtil.takeLevels(plugin, player, cost);
        farm.setAreaUpgradeLevel(nextLevel);
        plugin.getFarmBlockManager().save(farm);

        plugin.getHologramManager().refresh(farm);
        player.sendMessage(plugin.message("upgrade-area-success", "level", nextLevel));
        playConfirm(player);
    }

    /**
     * The refund is the configured cost of the current level, which is what the last upgrade
     * charged to reach it: at level 4 the player gets back the level-4 cost and drops to 3. At
     * level 0 only the min-level message is sent.
     */
    private void downgradeArea(Player player, FarmBlockData farm) {
        int currentLevel = farm.getAreaUpgradeLevel();
        if (currentLevel <= 0) {
            player.sendMessage(plugin.message("min-level"));
            return;
        }

        int refund = ExperienceUtil.getUpgradeCost(plugin, "upgrades.area", currentLevel);
        ExperienceUtil.giveLevels(plugin, player, refund);
        farm.setAreaUpgradeLevel(currentLevel - 1);
        plugin.getFarmBlockManager().save(farm);

        plugin.getHologramManager().refresh(farm);
        // The message already has its level placeholder filled; {refund} is then replaced in the
        // returned string with the formatted refund.
        player.sendMessage(plugin.message("downgrade-area-success", "level", currentLevel - 1)
                .replace("{refund}", ExperienceUtil.formatCost(plugin, refund)));
        playConfirm(player);
    }

    /**
     * Works like upgradeArea, but reads the speed level and the upgrades.speed settings.
     */
    private void upgradeSpeed(Player player, FarmBlockData farm) {
        int currentLevel = farm.getSpeedUpgradeLevel();
        int nextLevel = currentLevel + 1;
        int maxLevel = plugin.getSettingsConfig().getInt("upgrades.speed.max-level", 10);
        if (nextLevel > maxLevel) {
            player.sendMessage(plugin.message("max-level"));
            return;
        }

        int cost = ExperienceUtil.getUpgradeCost(plugin, "upgrades.speed", nextLevel);

        if (!ExperienceUtil.hasEnoughLevels(plugin, player, cost)) {
            player.sendMessage(plugin.message("not-enough-levels", "cost", ExperienceUtil.formatCost(plugin, cost)));
            return;
        }

        ExperienceUtil.takeLevels(plugin, player, cost);
        farm.setSpeedUpgradeLevel(nextLevel);
        plugin.getFarmBlockManager().save(farm);

        plugin.getHologramManager().refresh(farm);
        player.sendMessage(plugin.message("upgrade-speed-success", "level", nextLevel));
        playConfirm(player);
    }

    /**
     * Works like downgradeArea for the speed level, refunding the upgrades.speed cost of the
     * current level.
     */
    private void downgradeSpeed(Player player, FarmBlockData farm) {
        int currentLevel = farm.getSpeedUpgradeLevel();
        if (currentLevel <= 0) {
            player.sendMessage(plugin.message("min-level"));
            return;
        }

        int refund = ExperienceUtil.getUpgradeCost(plugin, "upgrades.speed", currentLevel);
        ExperienceUtil.giveLevels(plugin, player, refund);
        farm.setSpeedUpgradeLevel(currentLevel - 1);
        plugin.getFarmBlockManager().save(farm);

        plugin.getHologramManager().refresh(farm);
        player.sendMessage(plugin.message("downgrade-speed-success", "level", currentLevel - 1)
                .replace("{refund}", ExperienceUtil.formatCost(plugin, refund)));
        playConfirm(player);
    }

    /**
     * Works like upgradeArea, but reads the bonemeal level and the upgrades.bonemeal settings.
     */
    private void upgradeBonemeal(Player player, FarmBlockData farm) {
        int currentLevel = farm.getBonemealUpgradeLevel();
        int nextLevel = currentLevel + 1;
        int maxLevel = plugin.getSettingsConfig().getInt("upgrades.bonemeal.max-level", 10);
        if (nextLevel > maxLevel) {
            player.sendMessage(plugin.message("max-level"));
            return;
        }

        int cost = ExperienceUtil.getUpgradeCost(plugin, "upgrades.bonemeal", nextLevel);

        if (!ExperienceUtil.hasEnoughLevels(plugin, player, cost)) {
            player.sendMessage(plugin.message("not-enough-levels", "cost", ExperienceUtil.formatCost(plugin, cost)));
            return;
        }

        ExperienceUtil.takeLevels(plugin, player, cost);
        farm.setBonemealUpgradeLevel(nextLevel);
        plugin.getFarmBlockManager().save(farm);

        plugin.getHologramManager().refresh(farm);
        player.sendMessage(plugin.message("upgrade-bonemeal-success", "level", nextLevel));
        playConfirm(player);
    }

    /**
     * Works like downgradeArea for the bonemeal level, refunding the upgrades.bonemeal cost of the
     * current level.
     */
    private void downgradeBonemeal(Player player, FarmBlockData farm) {
        int currentLevel = farm.getBonemealUpgradeLevel();
        if (currentLevel <= 0) {
            player.sendMessage(plugin.message("min-level"));
            return;
        }

        int refund = ExperienceUtil.getUpgradeCost(plugin, "upgrades.bonemeal", currentLevel);
        ExperienceUtil.giveLevels(plugin, player, refund);
        farm.setBonemealUpgradeLevel(currentLevel - 1);
        plugin.getFarmBlockManager().save(farm);

        plugin.getHologramManager().refresh(farm);
        player.sendMessage(plugin.message("downgrade-bonemeal-success", "level", currentLevel - 1)
                .replace("{refund}", ExperienceUtil.formatCost(plugin, refund)));
        playConfirm(player);
    }

    /**
     * Every key except lore is copied into a fresh MemoryConfiguration, and lore is set there as
     * the filtered list, so the loaded menu config itself is never changed.
     */
    private ItemStack createItem(ConfigurationSection section, FarmBlockData farm) {
        LevelStats stats = farm.getLevelStats();
        MemoryConfiguration filteredSection = new MemoryConfiguration();
        for (String key : section.getKeys(false)) {
            if (key.equals("lore")) {
                continue;
            }
            filteredSection.set(key, section.get(key));
        }
        filteredSection.set("lore", section.getStringList("lore").stream()
                .filter(line -> shouldKeepLoreLine(line, farm))
                .toList());

        // The replace lambda is passed to MenuItemUtil as the text transformer, with this render's
        // farm and stats bound in.
        return MenuItemUtil.createItem(filteredSection, line -> replace(line, farm, stats));
    }

    /**
     * Example: at area level 2 with max 10, {area_cost} shows the level-3 cost and {area_refund}
     * the level-2 cost. At level 0 the refund shows "-", and at level 10 the cost shows the
     * max-cost-display message.
     */
    private String replace(String input, FarmBlockData farm, LevelStats stats) {
        int nextAreaLevel = farm.getAreaUpgradeLevel() + 1;
        int nextSpeedLevel = farm.getSpeedUpgradeLevel() + 1;
        int nextBonemealLevel = farm.getBonemealUpgradeLevel() + 1;
        int maxAreaLevel = plugin.getSettingsConfig().getInt("upgrades.area.max-level", 10);
        int maxSpeedLevel = plugin.getSettingsConfig().getInt("upgrades.speed.max-level", 10);
        int maxBonemealLevel = plugin.getSettingsConfig().getInt("upgrades.bonemeal.max-level", 10);
        String maxCostText = plugin.message("max-cost-display");
        String areaCost = nextAreaLevel > maxAreaLevel
                ? maxCostText
                : ExperienceUtil.formatCost(plugin, ExperienceUtil.getUpgradeCost(plugin, "upgrades.area", nextAreaLevel));
        String speedCost = nextSpeedLevel > maxSpeedLevel
                ? maxCostText
                : ExperienceUtil.formatCost(plugin, ExperienceUtil.getUpgradeCost(plugin, "upgrades.speed", nextSpeedLevel));
        String bonemealCost = nextBonemealLevel > maxBonemealLevel
                ? maxCostText
                : ExperienceUtil.formatCost(plugin, ExperienceUtil.getUpgradeCost(plugin, "upgrades.bonemeal", nextBonemealLevel));
        String areaRefund = farm.getAreaUpgradeLevel() <= 0
                ? "-"
                : ExperienceUtil.formatCost(plugin, ExperienceUtil.getUpgradeCost(plugin, "upgrades.area", farm.getAreaUpgradeLevel()));
        String speedRefund = farm.getSpeedUpgradeLevel() <= 0
                ? "-"
                : ExperienceUtil.formatCost(plugin, ExperienceUtil.getUpgradeCost(plugin, "upgrades.speed", farm.getSpeedUpgradeLevel()));
        String bonemealRefund = farm.getBonemealUpgradeLevel() <= 0
                ? "-"
                : ExperienceUtil.formatCost(plugin, ExperienceUtil.getUpgradeCost(plugin, "upgrades.bonemeal", farm.getBonemealUpgradeLevel()));
        // Past max this is empty; shouldKeepLoreLine normally drops such lines first.
        String nextSpeedPercent = nextSpeedLevel > maxSpeedLevel
                ? ""
                : speedPercent(nextSpeedLevel) + "%";
        // The next chance is the next level times 10 percent, so a next level of 4 shows "40%";
        // the current {bonemeal_chance} instead comes from the stats fraction, such as 0.3 shown
        // as 30%.
        String nextBonemealChance = nextBonemealLevel > maxBonemealLevel
                ? ""
                : (int) Math.round(nextBonemealLevel * 10.0D) + "%";

        return input
                .replace("{area_level}", String.valueOf(farm.getAreaUpgradeLevel()))
                .replace("{speed_level}", String.valueOf(farm.getSpeedUpgradeLevel()))
                .replace("{bonemeal_level}", String.valueOf(farm.getBonemealUpgradeLevel()))
                .replace("{farm_size}", stats.farmSize() + "x" + stats.farmSize())
                .replace("{operations}", String.valueOf(stats.operationsPerCycle()))
                .replace("{bonemeal_chance}", (int) Math.round(stats.bonemealChance() * 100.0D) + "%")
                .replace("{area_cost}", areaCost)
                .replace("{speed_cost}", speedCost)
                .replace("{bonemeal_cost}", bonemealCost)
                .replace("{area_refund}", areaRefund)
                .replace("{speed_refund}", speedRefund)
                .replace("{bonemeal_refund}", bonemealRefund)
                .replace("{current_speed_percent}", speedPercent(farm.getSpeedUpgradeLevel()) + "%")
                .replace("{next_speed_percent}", nextSpeedPercent)
                .replace("{next_bonemeal_chance}", nextBonemealChance);
    }

    /**
     * Lore lines showing next-level speed or bonemeal values are dropped once that upgrade is at
     * its max. The test runs on the raw lore, so a line must hold the literal placeholder token:
     * at speed level 10 with max 10, lines with {next_speed_percent} are removed.
     */
    private boolean shouldKeepLoreLine(String line, FarmBlockData farm) {
        int nextSpeedLevel = farm.getSpeedUpgradeLevel() + 1;
        int nextBonemealLevel = farm.getBonemealUpgradeLevel() + 1;
        int maxSpeedLevel = plugin.getSettingsConfig().getInt("upgrades.speed.max-level", 10);
        int maxBonemealLevel = plugin.getSettingsConfig().getInt("upgrades.bonemeal.max-level", 10);

        if (line.contains("{next_speed_percent}") && nextSpeedLevel > maxSpeedLevel) {
            return false;
        }
        if (line.contains("{next_bonemeal_chance}") && nextBonemealLevel > maxBonemealLevel) {
            return false;
        }
        return true;
    }

    /**
     * The delay starts at 24, drops by 2 per level and never goes below 4, and the result is 24
     * divided by that delay as a percentage. Level 0 gives 100, level 3 gives 24/18, which rounds
     * to 133, and every level from 10 up gives 600.
     */
    private int speedPercent(int speedLevel) {
        double baseDelay = 24.0D;
        double currentDelay = Math.max(4.0D, baseDelay - (speedLevel * 2.0D));
        return (int) Math.round((baseDelay / currentDelay) * 100.0D);
    }

    /**
     * The menu title text goes through MessageUtility so it is turned into an Adventure Component.
     */
    private Component deserialize(String text) {
        return MessageUtility.asComponent(text);
    }

    /**
     * Called only after a level change goes through; the effects.sounds-enabled setting turns it
     * off and defaults to on, at volume 0.8 and pitch 1.2.
     */
    private void playConfirm(Player player) {
        if (plugin.getSettingsConfig().getBoolean("effects.sounds-enabled", true)) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8F, 1.2F);
        }
    }

    /**
     * Returns text unchanged; used as the filler's transformer so filler text is not run through
     * placeholder replacement.
     */
    private String identity(String input) {
        return input;
    }
}
