/*
 * Moves seeds between a player's inventory and a farm's internal seed store, using the
 * "seed-gui.yml" menu config. It follows the same open, render and auto-refresh cycle as the main
 * farm menu: clicks are cancelled by default, render rebuilds all items, and the refresh re-runs
 * render. Items whose action is "seed:<type>" become seed buttons. A plain click deposits every
 * matching seed stack, and a shift-click withdraws as many as fit. After either one the farm is
 * saved, its hologram refreshed and the menu redrawn. "back-main" reopens the main farm menu, and
 * any other action is display-only.
 */
package com.dradavia.dradavia.gui;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.lib.gui.guis.Gui;
import com.dradavia.dradavia.lib.gui.guis.GuiItem;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.util.GuiUpdateHelper;
import com.dradavia.dradavia.util.MenuItemUtil;
import com.dradavia.dradavia.util.MessageUtility;

import java.util.HashMap;
import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Seed storage GUI for farm blocks.
 */
public final class SeedStorageGui {
    private final DradaViaPlugin plugin;

    /**
     * Creates the seed storage GUI.
     *
     * @param plugin plugin instance
     */
    public SeedStorageGui(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The config is captured for every redraw. The default title and 3 rows apply when the config
     * omits them.
     */
    public void open(Player player, FarmBlockData farm) {
        YamlConfiguration config = plugin.getMenuConfig("seed-gui.yml");
        Gui gui = Gui.gui()
            .title(deserialize(config.getString("title", "Vetőmagtároló")))
            .rows(config.getInt("rows", 3))
            .create();
        gui.setDefaultClickAction(event -> event.setCancelled(true));

        render(gui, config, player, farm);
        gui.open(player);
        GuiUpdateHelper.startAutoRefresh(plugin, player, gui, () -> render(gui, config, player, farm), 20L);
    }

    private void render(Gui gui, YamlConfiguration config, Player player, FarmBlockData farm) {
        gui.clearItems();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        if (itemsSection == null) {
            return;
        }

        ConfigurationSection filler = itemsSection.getConfigurationSection("Filler");
        if (filler != null) {
            // The filler text passes through identity, so no placeholders are replaced in it.
            gui.getFiller().fill(new GuiItem(MenuItemUtil.createItem(filler, this::identity), event -> event.setCancelled(true)));
        }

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

            String action = MenuItemUtil.getAction(itemSection).toLowerCase(Locale.ROOT);
            gui.setItem(slot, createActionItem(itemSection, action, id, player, farm, gui, config));
        }
    }

    private GuiItem createActionItem(
        ConfigurationSection section,
        String action,
        String id,
        Player player,
        FarmBlockData farm,
        Gui gui,
        YamlConfiguration config
    ) {
        // seedType is non-null only for a valid "seed:" action. Those items get {seed} and
        // {amount} replaced, while every other item is built from its section unchanged.
        FarmType seedType = parseFarmType(action, id);
        ItemStack itemStack = seedType != null ? seedItem(seedType, farm, section) : MenuItemUtil.createItem(section, this::identity);

        if ("back-main".equals(action)) {
            return new GuiItem(itemStack, event -> plugin.getFarmBlockGui().open(player, farm));
        }

        if (seedType != null) {
            return new GuiItem(itemStack, event -> {
                if (!plugin.canManageFarm(player, farm)) {
                    player.sendMessage(plugin.message("owner-only"));
                    return;
                }

                // Shift-click withdraws and a plain click deposits. Both paths go on to save and
                // redraw even when nothing moved.
                if (event.isShiftClick()) {
                    withdrawSeeds(player, farm, seedType);
                } else {
                    depositSeeds(player, farm, seedType);
                }

                plugin.getFarmBlockManager().save(farm);
                plugin.getHologramManager().refresh(farm);
                render(gui, config, player, farm);
                gui.update();
                // updateInventory resends the player's inventory after slots were emptied or
                // filled outside a normal click.
                player.updateInventory();
            });
        }

        return new GuiItem(itemStack, event -> event.setCancelled(true));
    }

    /**
     * Only actions starting with "seed:" are parsed. The rest is upper-cased and matched against
     * FarmType constant names, so "seed:carrot" becomes valueOf("CARROT"). An unknown name makes
     * valueOf throw IllegalArgumentException, and null is returned, which leaves the item
     * display-only.
     */
    private FarmType parseFarmType(String action, String fallbackId) {
        if (action.startsWith("seed:")) {
            try {
                return FarmType.valueOf(action.substring("seed:".length()).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                return null;
            }
        }
        return null;
    }

    /**
     * Scans every inventory slot, empties each stack of the type's seed material and sums the
     * amounts. Stacks of 64 and 10 give moved = 74 with both slots cleared. When nothing matches,
     * the farm is untouched and no message or sound follows.
     */
    private void depositSeeds(Player player, FarmBlockData farm, FarmType type) {
        int moved = 0;
        Material material = type.getSeedMaterial();

        for (int index = 0; index < player.getInventory().getSize(); index++) {
            ItemStack stack = player.getInventory().getItem(index);
            if (stack == null || stack.getType() != material) {
                continue;
            }
            moved += stack.getAmount();
            player.getInventory().setItem(index, null);
        }

        if (moved > 0) {
            farm.addSeeds(material, moved);
            player.sendMessage(plugin.message("seed-deposit", "amount", moved).replace("{seed}", type.getDisplayName()));
            playConfirm(player);
        }
    }

    /**
     * Adds stored seeds to the inventory in chunks of at most 64 until all are placed or a chunk
     * does not fully fit. addItem returns what it could not place, and subtracting those amounts
     * gives the count added. With 150 stored and room for 100, the first chunk adds 64, the second
     * adds 36 with 28 left over, and the loop stops. Only the 100 actually moved are removed from
     * the farm.
     */
    private void withdrawSeeds(Player player, FarmBlockData farm, FarmType type) {
        Material material = type.getSeedMaterial();
        int available = farm.getSeedAmount(material);
        if (available <= 0) {
            return;
        }

        int movedTotal = 0;
        int remaining = available;
        while (remaining > 0) {
            int chunk = Math.min(64, remaining);
            ItemStack stack = new ItemStack(material, chunk);
            HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(stack);
            int added = chunk;
            if (!leftovers.isEmpty()) {
                added -= leftovers.values().stream().mapToInt(ItemStack::getAmount).sum();
            }
            movedTotal += added;
            remaining -= added;
            if (added < chunk) {
                break;
            }
        }

        if (movedTotal > 0) {
            farm.removeSeeds(material, movedTotal);
            player.sendMessage(plugin.message("seed-withdraw", "amount", movedTotal).replace("{seed}", type.getDisplayName()));
            playConfirm(player);
        }
    }

    /**
     * The amount is read from the farm each time the item is built, so every redraw shows the
     * current stored count.
     */
    private ItemStack seedItem(FarmType type, FarmBlockData farm, ConfigurationSection section) {
        return MenuItemUtil.createItem(section, line -> line
            .replace("{seed}", type.getDisplayName())
            .replace("{amount}", String.valueOf(farm.getSeedAmount(type.getSeedMaterial()))));
    }

    private Component deserialize(String text) {
        return MessageUtility.asComponent(text);
    }

    private void playConfirm(Player player) {
        if (plugin.getSettingsConfig().getBoolean("effects.sounds-enabled", true)) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8F, 1.2F);
        }
    }

    /**
     * Pass-through line transformer for items that carry no placeholders.
     */
    private String identity(String input) {
        return input;
    }
}
