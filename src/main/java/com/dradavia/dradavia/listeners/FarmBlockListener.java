/*
 * Manages placed farm blocks. Placement is checked at HIGHEST against the player's limit and the
 * spacing rules, and the farm record is created at MONITOR once the placement has gone through.
 * Clicks route storage blocks to the linking manager in link mode, block ender eyes, let sneaking
 * managers pick the farm up, and open the farm gui for players with access. Breaking a farm needs
 * management rights and goes through pickupFarm. Breaking a non-farm chest, trapped chest, hopper
 * or other container unlinks it.
 */
package com.dradavia.dradavia.listeners;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.util.ItemFactory;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class FarmBlockListener implements Listener {
    private final DradaViaPlugin plugin;

    public FarmBlockListener(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack hand = event.getItemInHand();
        if (!ItemFactory.isFarmBlockItem(this.plugin, hand)) {
            return;
        }

        Player player = event.getPlayer();
        // Placement is refused once the owner's farm count reaches the limit. With a limit of 3,
        // three existing farms give 3 <= 3 and the fourth is cancelled, while two existing farms
        // let a third through.
        int limit = this.plugin.getPlacementLimitManager().getPlacementLimit(player);
        if (limit <= this.plugin.getFarmBlockManager().countByOwner(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage(this.plugin.message("farm-limit"));
            return;
        }

        // If the settings keys are missing, the spacing defaults are 15 blocks horizontally and 5
        // vertically.
        int minimumDistanceXZ = this.plugin.getSettingsConfig().getInt("general.minimum-distance-xz", 15);
        int minimumDistanceY = this.plugin.getSettingsConfig().getInt("general.minimum-distance-y", 5);
        if (!this.plugin.getFarmBlockManager().canPlaceAt(event.getBlockPlaced().getLocation(), minimumDistanceXZ, minimumDistanceY)) {
            event.setCancelled(true);
            // The distance placeholder receives both limits joined into one piece of text.
            player.sendMessage(this.plugin.message("too-close", "distance", minimumDistanceXZ + " X/Z és " + minimumDistanceY + " Y"));
        }
    }

    /**
     * Runs after every other handler and, because of ignoreCancelled, only when the HIGHEST checks
     * and other plugins left the placement standing, so a record is made only for blocks that were
     * actually placed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlaceMonitor(BlockPlaceEvent event) {
        ItemStack hand = event.getItemInHand();
        if (!ItemFactory.isFarmBlockItem(this.plugin, hand)) {
            return;
        }

        // Skips creation when a farm is already registered at this location, so no second record
        // is made.
        if (this.plugin.getFarmBlockManager().getFarm(event.getBlockPlaced().getLocation()) != null) {
            return;
        }

        Player player = event.getPlayer();
        ItemFactory.FarmBlockItemState state = ItemFactory.readFarmBlockState(hand);
        FarmBlockData farm = this.plugin.getFarmBlockManager().create(event.getBlockPlaced().getLocation(), player.getUniqueId(), state);
        this.plugin.getHologramManager().refresh(farm);
        player.sendMessage(this.plugin.message("farm-placed"));
    }

    /**
     * LOWEST priority without ignoreCancelled, so link mode sees every click first, including ones
     * already cancelled. Because onInteract ignores cancelled events, cancelling here also keeps
     * the farm handler from acting on the same click.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractLinkMode(PlayerInteractEvent event) {
        // Bukkit fires this event once per hand; only main-hand clicks on a block are handled, so
        // each click is processed once.
        if (event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null) {
            return;
        }

        Player player = event.getPlayer();
        Block clicked = event.getClickedBlock();
        if (!this.plugin.getLinkingManager().isLinking(player)) {
            return;
        }

        // A block counts as storage if it is a chest, trapped chest or hopper, has any Container
        // state, or is a VContainer storage block while that hook is active.
        if (!STORAGE_TYPES.contains(clicked.getType()) && !(clicked.getState() instanceof Container) && !this.plugin.getVContainerHook().isStorageBlock(clicked)) {
            return;
        }

        // Denying both block use and item use stops the container from opening and the held item
        // from acting while the storage is linked.
        event.setCancelled(true);
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);
        this.plugin.getLinkingManager().handleStorageClick(player, clicked);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null) {
            return;
        }

        Player player = event.getPlayer();
        Block clicked = event.getClickedBlock();
        FarmBlockData farm = this.plugin.getFarmBlockManager().getFarm(clicked.getLocation());
        if (farm == null) {
            return;
        }

        // An ender eye used on a farm block is cancelled before any management or access check.
        if (event.getItem() != null && event.getItem().getType() == Material.ENDER_EYE) {
            event.setCancelled(true);
            player.sendMessage(this.plugin.message("eye-blocked"));
            return;
        }

        // A sneaking player with management rights picks the farm up; a sneaking player without
        // those rights falls through to the normal access path.
        if (player.isSneaking() && this.plugin.canManageFarm(player, farm)) {
            event.setCancelled(true);
            this.plugin.pickupFarm(player, farm);
            return;
        }

        // Cancelled before the access check, so the vanilla interaction with the block never
        // happens, whether or not the gui opens.
        event.setCancelled(true);
        if (!this.plugin.canAccessFarm(player, farm)) {
            player.sendMessage(this.plugin.message("trusted-only"));
            return;
        }

        this.plugin.getFarmBlockGui().open(player, farm);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        FarmBlockData farm = this.plugin.getFarmBlockManager().getFarm(event.getBlock().getLocation());
        if (farm == null) {
            // A broken storage block that is not a farm is unlinked from farms, and the break
            // itself goes ahead.
            if (STORAGE_TYPES.contains(event.getBlock().getType()) || event.getBlock().getState() instanceof Container) {
                this.plugin.getLinkingManager().unlinkStorage(event.getBlock());
            }
            return;
        }

        if (!this.plugin.canManageFarm(event.getPlayer(), farm)) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(this.plugin.message("owner-only"));
            return;
        }

        // Even a manager's break is cancelled, and pickupFarm is called instead, the same path a
        // sneaking click takes.
        event.setCancelled(true);
        this.plugin.pickupFarm(event.getPlayer(), farm);
    }

    /**
     * Block types treated as storage by type alone; onInteractLinkMode and onBreak also accept any
     * Container state.
     */
    private static final Set<Material> STORAGE_TYPES = Set.of(Material.CHEST, Material.TRAPPED_CHEST, Material.HOPPER);
}
