/*
 * Builds and drives the main farm management menu from the "main-gui.yml" menu config. open
 * creates the GUI with clicks cancelled by default, draws it once with render, opens it and
 * registers render as the periodic refresh callback through GuiUpdateHelper. render rebuilds every
 * configured item from scratch: createActionItem turns each item's action string into a click
 * handler, and replace fills the item's text with live farm values. Handlers that change the farm
 * save it, refresh its hologram, play a confirm sound and re-render at once, so the player sees
 * the new state without waiting for the next refresh.
 */
package com.dradavia.dradavia.gui;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.lib.gui.guis.Gui;
import com.dradavia.dradavia.lib.gui.guis.GuiItem;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.models.LevelStats;
import com.dradavia.dradavia.util.GuiUpdateHelper;
import com.dradavia.dradavia.util.ItemFactory;
import com.dradavia.dradavia.util.MenuItemUtil;
import com.dradavia.dradavia.util.MessageUtility;
import com.dradavia.dradavia.util.TimeFormatUtil;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Main farm GUI.
 */
public final class FarmBlockGui {
    /**
     * Source of menu and settings configs, messages, the canManageFarm check, and the managers and
     * other menus that the handlers reach.
     */
    private final DradaViaPlugin plugin;

    /**
     * Creates the main GUI controller.
     *
     * @param plugin plugin instance
     */
    public FarmBlockGui(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens a farm management GUI.
     *
     * @param player player opening the GUI
     * @param farm farm to manage
     */
    public void open(Player player, FarmBlockData farm) {
        // This one config object is captured by the refresh lambda and by every click handler, so
        // all redraws of this menu use the config as it was loaded at open time.
        YamlConfiguration config = plugin.getMenuConfig("main-gui.yml");
        Gui gui = Gui.gui()
            .title(deserialize(config.getString("title", "Farm Block")))
            .rows(config.getInt("rows", 4))
            .create();
        // Cancelling by default means a click on any slot cannot move items into or out of the
        // menu.
        gui.setDefaultClickAction(inventoryClickEvent -> inventoryClickEvent.setCancelled(true));

        render(gui, config, player, farm);
        gui.open(player);
        // The refresh callback re-runs render on the same gui, config, player and farm; 20L is
        // passed as the interval.
        GuiUpdateHelper.startAutoRefresh(plugin, player, gui, () -> render(gui, config, player, farm), 20L);
    }

    /**
     * Clearing first keeps items whose section was removed or whose slot changed from lingering
     * between redraws. With no "items" section the menu stays empty. Filler is laid down first,
     * then each slotted item is set over it.
     */
    private void render(Gui gui, YamlConfiguration config, Player player, FarmBlockData farm) {
        gui.clearItems();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        if (itemsSection == null) {
            return;
        }

        ConfigurationSection filler = itemsSection.getConfigurationSection("Filler");
        if (filler != null) {
            gui.getFiller().fill(new GuiItem(
                MenuItemUtil.createItem(filler, line -> replace(line, farm)),
                event -> event.setCancelled(true)
            ));
        }

        // Only top-level keys are read. "Filler", in any letter case, was handled above. Entries
        // without a section, or whose slot is missing or negative (getSlot falls back to -1), are
        // skipped.
        for (String id : itemsSection.getKeys(false)) {
            if (id.equalsIgnoreCase("Filler")) {
                continue;
            }

            ConfigurationSection itemSection = itemsSection.getConfigurationSection(id);
            if (itemSection == null) {
                continue;
            }

            int slot = MenuItemUtil.getSlot(itemSection, -1);
            if (slot < 0) {
                continue;
            }

            // Lower-casing with Locale.ROOT lets a config value such as "Upgrade-Menu-Open" match
            // the switch cases whatever the server locale is.
            String action = MenuItemUtil.getAction(itemSection).toLowerCase(Locale.ROOT);
            gui.setItem(slot, createActionItem(itemSection, action, player, farm, gui, config));
        }
    }

    /**
     * Each handler closes over this player, farm and gui, so a click acts on the farm the menu was
     * opened for. Six actions first check canManageFarm and send "owner-only" on failure. The
     * actions "", "status" and any unknown action yield display-only items whose click is only
     * cancelled.
     */
    private GuiItem createActionItem(
        ConfigurationSection section,
        String action,
        Player player,
        FarmBlockData farm,
        Gui gui,
        YamlConfiguration config
    ) {
        ItemStack itemStack = createItemStack(section, farm);
        return switch (action) {
            case "upgrade-menu-open" -> new GuiItem(itemStack, event -> {
                if (!plugin.canManageFarm(player, farm)) {
                    player.sendMessage(plugin.message("owner-only"));
                    return;
                }
                plugin.getUpgradeGui().open(player, farm);
            });
            case "farm-type-change" -> new GuiItem(itemStack, event -> {
                if (!plugin.canManageFarm(player, farm)) {
                    player.sendMessage(plugin.message("owner-only"));
                    return;
                }
                // The new type is saved and the hologram refreshed before the redraw, so the
                // {farm_type} placeholder shows the changed type right away.
                FarmType nextType = farm.getFarmType().next();
                farm.setFarmType(nextType);
                plugin.getFarmBlockManager().save(farm);
                plugin.getHologramManager().refresh(farm);
                playConfirm(player);
                render(gui, config, player, farm);
                gui.update();
            });
            case "storage-link" -> new GuiItem(itemStack, event -> {
                if (!plugin.canManageFarm(player, farm)) {
                    player.sendMessage(plugin.message("owner-only"));
                    return;
                }
                plugin.getLinkingManager().begin(player, farm);
                player.closeInventory();
            });
            case "fuel-load" -> new GuiItem(itemStack, event -> {
                // The return value is the number of fuel items taken from the inventory. Zero or
                // less means nothing was consumed, so no fuel is added and "no-fuel" is sent.
                int consumed = ItemFactory.consumeFuelFromInventory(plugin, player.getInventory());
                if (consumed <= 0) {
                    player.sendMessage(plugin.message("no-fuel"));
                    return;
                }

                // An int times a long is computed as a long. For example, 5 items at the default
                // 300 seconds per item add 1500 seconds.
                long runtime = consumed * plugin.getSettingsConfig().getLong("fuel-item.runtime-seconds-per-item", 300L);
                farm.addFuelSeconds(runtime);
                plugin.getFarmBlockManager().save(farm);
                plugin.getHologramManager().refresh(farm);
                playConfirm(player);
                render(gui, config, player, farm);
                gui.update();
            });
            case "vcontainer-output-toggle" -> new GuiItem(itemStack, event -> {
                if (!plugin.canManageFarm(player, farm)) {
                    player.sendMessage(plugin.message("owner-only"));
                    return;
                }

                // The toggle is reached only when the hook is both enabled in config and
                // available. Each failed condition sends its own message.
                if (!plugin.getVContainerHook().isEnabledInConfig()) {
                    player.sendMessage(plugin.message("vcontainer-hook-disabled"));
                    return;
                }

                if (!plugin.getVContainerHook().isAvailable()) {
                    player.sendMessage(plugin.message("vcontainer-unavailable"));
                    return;
                }

                farm.setUseVContainerOutput(!farm.isUsingVContainerOutput());
                plugin.getFarmBlockManager().save(farm);
                plugin.getHologramManager().refresh(farm);
                // The message is chosen from the value after the flip, so turning the output on
                // sends "vcontainer-output-enabled".
                player.sendMessage(plugin.message(
                    farm.isUsingVContainerOutput() ? "vcontainer-output-enabled" : "vcontainer-output-disabled"
                ));
                playConfirm(player);
                render(gui, config, player, farm);
                gui.update();
            });
            case "seed-storage" -> new GuiItem(itemStack, event -> {
                if (!plugin.canManageFarm(player, farm)) {
                    player.sendMessage(plugin.message("owner-only"));
                    return;
                }
                plugin.getSeedStorageGui().open(player, farm);
            });
            case "added-players" -> new GuiItem(itemStack, event -> plugin.getTrustedPlayersGui().open(player, farm));
            case "pickup" -> new GuiItem(itemStack, event -> {
                if (!plugin.canManageFarm(player, farm)) {
                    player.sendMessage(plugin.message("owner-only"));
                    return;
                }
                player.closeInventory();
                plugin.pickupFarm(player, farm);
            });
            case "", "status" -> new GuiItem(itemStack, event -> event.setCancelled(true));
            default -> new GuiItem(itemStack, event -> event.setCancelled(true));
        };
    }

    private ItemStack createItemStack(ConfigurationSection section, FarmBlockData farm) {
        return MenuItemUtil.createItem(section, line -> replace(line, farm));
    }

    /**
     * The farm is read on each call, so every refresh shows current values. {storage_count} counts
     * linked storages plus one when a VContainer output owner is set: 2 linked storages and an
     * owner give 3. {farm_size} prints the side length twice, so 5 gives "5x5". {output_mode}
     * shows VContainer only when the farm uses that output and the hook is active; otherwise it
     * shows the storage label.
     */
    private String replace(String input, FarmBlockData farm) {
        LevelStats stats = farm.getLevelStats();
        int outputTargetCount = farm.getLinkedStorages().size() + (farm.getVContainerOutputOwner() != null ? 1 : 0);
        return input
            .replace("{level}", String.valueOf(farm.getDisplayLevel()))
            .replace("{area_level}", String.valueOf(farm.getAreaUpgradeLevel()))
            .replace("{speed_level}", String.valueOf(farm.getSpeedUpgradeLevel()))
            .replace("{bonemeal_level}", String.valueOf(farm.getBonemealUpgradeLevel()))
            .replace("{farm_size}", stats.farmSize() + "x" + stats.farmSize())
            .replace("{fuel}", TimeFormatUtil.formatDuration(plugin, farm.getFuelSeconds()))
            .replace("{farm_type}", farm.getFarmType().getDisplayName())
            .replace("{storage_count}", String.valueOf(outputTargetCount))
            .replace("{trusted_count}", String.valueOf(farm.getTrustedPlayers().size()))
            .replace("{vcontainer_status}", farm.isUsingVContainerOutput() ? "Bekapcsolva" : "Kikapcsolva")
            .replace("{vcontainer_hook}", plugin.getVContainerHook().isActive() ? "Elérhető" : "Nem elérhető")
            .replace("{output_mode}", farm.isUsingVContainerOutput() && plugin.getVContainerHook().isActive() ? "VContainer" : "Kimeneti tárolók");
    }

    private Component deserialize(String text) {
        return MessageUtility.asComponent(text);
    }

    /**
     * The sound plays when "effects.sounds-enabled" is true or absent, at volume 0.8 and pitch
     * 1.2.
     */
    private void playConfirm(Player player) {
        if (plugin.getSettingsConfig().getBoolean("effects.sounds-enabled", true)) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8F, 1.2F);
        }
    }
}
