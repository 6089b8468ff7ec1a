/*
 * Shows a farm's trusted players as paginated player heads, using the "trusted-gui.yml" menu
 * config. open builds a paginated GUI with rows and page size from the config, cancels clicks by
 * default, renders, opens it and registers render as the auto-refresh. render clears both static
 * and page items, fills the bottom row, places the static action buttons, then adds one head per
 * trusted UUID. A click on a head by someone who can manage the farm removes that player from the
 * trusted set, saves the farm, refreshes its hologram and redraws the menu. The page the viewer
 * was on is kept across redraws and clamped to the remaining page count.
 */
package com.dradavia.dradavia.gui;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.lib.gui.guis.Gui;
import com.dradavia.dradavia.lib.gui.guis.GuiItem;
import com.dradavia.dradavia.lib.gui.guis.PaginatedGui;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.util.GuiUpdateHelper;
import com.dradavia.dradavia.util.MenuItemUtil;
import com.dradavia.dradavia.util.MessageUtility;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Trusted player manager GUI.
 */
public final class TrustedPlayersGui {
    private final DradaViaPlugin plugin;

    /**
     * Creates the trusted player GUI.
     *
     * @param plugin plugin instance
     */
    public TrustedPlayersGui(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Defaults of 6 rows and 28 heads per page apply when the config lacks those keys.
     */
    public void open(Player player, FarmBlockData farm) {
        YamlConfiguration config = plugin.getMenuConfig("trusted-gui.yml");
        PaginatedGui gui = Gui.paginated()
            .title(deserialize(config.getString("title", "Hozzáadott játékosok")))
            .rows(config.getInt("rows", 6))
            .pageSize(config.getInt("page-size", 28))
            .create();
        gui.setDefaultClickAction(event -> event.setCancelled(true));

        render(gui, config, player, farm);
        gui.open(player);
        GuiUpdateHelper.startAutoRefresh(plugin, player, gui, () -> render(gui, config, player, farm), 20L);
    }

    private void render(PaginatedGui gui, YamlConfiguration config, Player player, FarmBlockData farm) {
        // The page is read before anything is cleared so it can be restored at the end. Math.max
        // keeps it at least 1.
        int currentPage = Math.max(1, gui.getCurrentPageNum());
        gui.clearItems();
        // Page items are cleared as well, so a head for a player no longer trusted does not
        // survive a redraw.
        gui.clearPageItems(true);
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        if (itemsSection == null) {
            return;
        }

        ConfigurationSection filler = itemsSection.getConfigurationSection("Filler");
        if (filler != null) {
            applyStaticFiller(gui, config, filler);
        }

        for (String id : itemsSection.getKeys(false)) {
            // "Player" is the template for the heads rather than a fixed-slot item, so it is left
            // out here just like Filler.
            if (id.equalsIgnoreCase("Filler") || id.equalsIgnoreCase("Player")) {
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
            gui.setItem(slot, createStaticActionItem(itemSection, action, player, farm, gui));
        }

        ConfigurationSection playerSection = itemsSection.getConfigurationSection("Player");
        if (playerSection != null) {
            // Every head gets this same lore; only the display name differs from player to player.
            List<String> lore = playerSection.getStringList("lore");
            for (UUID uuid : farm.getTrustedPlayers()) {
                gui.addItem(new GuiItem(makeHead(uuid, lore), event -> {
                    if (!plugin.canManageFarm(player, farm)) {
                        player.sendMessage(plugin.message("owner-only"));
                        return;
                    }
                    // The removal is saved and the hologram refreshed before the redraw, so the
                    // removed player's head disappears at once.
                    farm.getTrustedPlayers().remove(uuid);
                    plugin.getFarmBlockManager().save(farm);
                    plugin.getHologramManager().refresh(farm);
                    render(gui, config, player, farm);
                    gui.update();
                }));
            }
        }
        // On page 3 when a removal leaves 2 pages, the viewer lands on page 2. When no heads
        // remain, Math.max still yields page 1.
        gui.setPageNum(Math.min(currentPage, Math.max(1, gui.getPagesNum())));
    }

    /**
     * Only the paging, close and back buttons act. "", "info" and unknown actions are
     * display-only.
     */
    private GuiItem createStaticActionItem(
        ConfigurationSection section,
        String action,
        Player player,
        FarmBlockData farm,
        PaginatedGui gui
    ) {
        ItemStack itemStack = MenuItemUtil.createItem(section, this::identity);
        return switch (action) {
            case "previous-page" -> new GuiItem(itemStack, event -> gui.previous());
            case "next-page" -> new GuiItem(itemStack, event -> gui.next());
            case "close" -> new GuiItem(itemStack, event -> player.closeInventory());
            case "back-main" -> new GuiItem(itemStack, event -> plugin.getFarmBlockGui().open(player, farm));
            case "", "info" -> new GuiItem(itemStack, event -> event.setCancelled(true));
            default -> new GuiItem(itemStack, event -> event.setCancelled(true));
        };
    }

    /**
     * reserved holds the "slot" value of every item other than Filler and Player, so the filler
     * does not take those slots. Entries without a "slot" key reserve nothing.
     */
    private void applyStaticFiller(PaginatedGui gui, YamlConfiguration config, ConfigurationSection filler) {
        GuiItem guiItem = new GuiItem(MenuItemUtil.createItem(filler, this::identity));
        Set<Integer> reserved = new HashSet<>();
        ConfigurationSection items = config.getConfigurationSection("items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                if (key.equalsIgnoreCase("Filler") || key.equalsIgnoreCase("Player")) {
                    continue;
                }
                ConfigurationSection section = items.getConfigurationSection(key);
                if (section == null || !section.contains("slot")) {
                    continue;
                }
                reserved.add(section.getInt("slot"));
            }
        }

        // Only the bottom row (slots 45 and up with six rows) gets filler; the rest holds player heads
        int size = config.getInt("rows", 6) * 9;
        for (int slot = 0; slot < size; slot++) {
            if (reserved.contains(slot) || slot < size - 9) {
                continue;
            }
            gui.setItem(slot, guiItem);
        }
    }

    /**
     * getOfflinePlayer may return a player with no known name; the head then shows the UUID string
     * instead. Lore lines are turned into components without any placeholder replacement.
     */
    private ItemStack makeHead(UUID uuid, List<String> loreTemplate) {
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        ItemStack itemStack = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) itemStack.getItemMeta();
        meta.setOwningPlayer(offlinePlayer);
        meta.displayName(deserialize(offlinePlayer.getName() != null ? offlinePlayer.getName() : uuid.toString()));
        meta.lore(loreTemplate.stream().map(this::deserialize).toList());
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    private Component deserialize(String text) {
        return MessageUtility.asComponent(text);
    }

    private String identity(String input) {
        return input;
    }
}
