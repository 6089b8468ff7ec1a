/*
 * Tracks one pending link session per player and applies the next storage click to the farm
 * recorded in it. begin stores the farm's block key under the player's UUID, and
 * handleStorageClick removes that entry before anything else, so each session ends after exactly
 * one click whatever its outcome. A personal VContainer storage toggles the farm's VContainer
 * output owner, while an ordinary container is added to or removed from the farm's linked
 * storages, with additions limited by world and distance. getStorageKey reduces a block to the
 * location used as its link key, and unlinkStorage drops that key from every farm. Each change is
 * followed by a save and a hologram refresh of the farm.
 */
package com.dradavia.dradavia.managers;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.util.LocationUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

public final class LinkingManager {

    private final DradaViaPlugin plugin;
    private final FarmBlockManager farmBlockManager;
    /**
     * Player UUID to the farm's block key string; a second begin for the same player replaces the
     * earlier key.
     */
    private final Map<UUID, String> linkingSessions = new ConcurrentHashMap<>();

    public LinkingManager(DradaViaPlugin plugin, FarmBlockManager farmBlockManager) {
        this.plugin = plugin;
        this.farmBlockManager = farmBlockManager;
    }

    public void begin(Player player, FarmBlockData farm) {
        // Only the key is kept, so the click handler looks the farm up again and reports a failure
        // if it is gone by then.
        linkingSessions.put(player.getUniqueId(), LocationUtil.toBlockKey(farm.getLocation()));
        player.sendMessage(plugin.message("link-mode"));
    }

    public boolean isLinking(Player player) {
        return linkingSessions.containsKey(player.getUniqueId());
    }

    /**
     * Returns false only when the player has no session; true means the click was consumed,
     * including every failure path.
     */
    public boolean handleStorageClick(Player player, Block block) {
        String key = linkingSessions.remove(player.getUniqueId());
        if (key == null) {
            return false;
        }

        // Linear scan over all farms comparing block keys; the first match wins.
        FarmBlockData farm = farmBlockManager.getAll().stream()
                .filter(data -> LocationUtil.toBlockKey(data.getLocation()).equals(key))
                .findFirst()
                .orElse(null);
        if (farm == null) {
            player.sendMessage(plugin.message("owner-only"));
            return true;
        }
        if (!plugin.canManageFarm(player, farm)) {
            player.sendMessage(plugin.message("owner-only"));
            return true;
        }

        // Checked before getStorageKey, which returns null for VContainer storage blocks and would
        // otherwise reject them as invalid.
        if (plugin.getVContainerHook().isStorageBlock(block)) {
            UUID vContainerOwner = plugin.getVContainerHook().getPersonalStorageOwner(block);
            if (vContainerOwner == null) {
                player.sendMessage(plugin.message("vcontainer-personal-only"));
                return true;
            }

            // Clicking storage of the current output owner again turns the output off, and
            // setUseVContainerOutput(false) also clears the owner; with no current owner
            // Objects.equals is false, so the click enables output.
            if (Objects.equals(farm.getVContainerOutputOwner(), vContainerOwner)) {
                farm.setUseVContainerOutput(false);
                farmBlockManager.save(farm);
                plugin.getHologramManager().refresh(farm);
                player.sendMessage(plugin.message("vcontainer-output-disabled"));
                return true;
            }
            // A non-null owner also sets the use flag, replacing any previous owner.
            farm.setVContainerOutputOwner(vContainerOwner);
            farmBlockManager.save(farm);
            plugin.getHologramManager().refresh(farm);
            player.sendMessage(plugin.message("vcontainer-output-enabled"));
            return true;
        }

        Location location = getStorageKey(block);
        if (location == null) {
            player.sendMessage(plugin.message("storage-invalid"));
            return true;
        }

        // Unlinking is tried before the distance check, so a link can still be removed after it
        // falls out of range; this also keeps the list free of duplicates.
        if (farm.getLinkedStorages().removeIf(existing -> existing.equals(location))) {
            farmBlockManager.save(farm);
            plugin.getHologramManager().refresh(farm);
            player.sendMessage(plugin.message("storage-unlinked"));
            return true;
        }

        // Falls back to 10 when the setting is absent. The comparison is strict: a farm at
        // (0,64,0) and a chest at (6,64,8) are 10 apart, which is allowed.
        int maxDistance = plugin.getSettingsConfig().getInt("general.storage-link-distance", 10);
        // The world test comes first because Location.distance throws for locations in different
        // worlds.
        if (!farm.getLocation().getWorld().equals(location.getWorld())
                || farm.getLocation().distance(location) > maxDistance) {
            player.sendMessage(plugin.message("storage-too-far"));
            return true;
        }

        farm.getLinkedStorages().add(location);
        farmBlockManager.save(farm);
        plugin.getHologramManager().refresh(farm);
        player.sendMessage(plugin.message("storage-linked"));
        return true;
    }

    /**
     * Blocks that are not storage return early; every farm is checked, so a storage linked to
     * several farms is removed from each, and only changed farms are saved.
     */
    public void unlinkStorage(Block block) {
        Location location = getStorageKey(block);
        if (location == null) {
            return;
        }

        for (FarmBlockData farm : farmBlockManager.getAll()) {
            if (farm.getLinkedStorages().removeIf(existing -> existing.equals(location))) {
                farmBlockManager.save(farm);
                plugin.getHologramManager().refresh(farm);
            }
        }
    }

    /**
     * Returns null for a null block, a VContainer storage block or any block whose state is not a
     * Container.
     */
    public Location getStorageKey(Block block) {
        if (block == null) {
            return null;
        }

        if (plugin.getVContainerHook().isStorageBlock(block)) {
            return null;
        }

        BlockState state = block.getState();
        if (!(state instanceof Container)) {
            return null;
        }

        // For a double chest, halves at (10,64,5) and (11,64,5) both yield (10,64,5); if neither
        // side is a Chest, the clicked chest's own location is used.
        if (state instanceof Chest chest) {
            InventoryHolder holder = chest.getInventory().getHolder();
            if (holder instanceof DoubleChest doubleChest) {
                // Both halves of a double chest map to the same key: the lowest x/y/z half
                List<Location> locations = new ArrayList<>(2);
                if (doubleChest.getLeftSide() instanceof Chest left) {
                    locations.add(left.getLocation().toBlockLocation());
                }
                if (doubleChest.getRightSide() instanceof Chest right) {
                    locations.add(right.getLocation().toBlockLocation());
                }
                return locations.stream()
                        .min(Comparator.comparingInt(Location::getBlockX)
                                .thenComparingInt(Location::getBlockY)
                                .thenComparingInt(Location::getBlockZ))
                        .orElse(chest.getLocation().toBlockLocation());
            }
        }

        return block.getLocation().toBlockLocation();
    }
}
