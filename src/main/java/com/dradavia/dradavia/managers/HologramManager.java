/*
 * Shows a text display above each farm block that reports its status, levels, fuel, owner and
 * output count. Each display carries two persistent data tags: a marker flag, and the farm's block
 * key. These tags let the code find and remove its own displays. Two maps, keyed by that block
 * key, hold the current display and the snapshot of the values last written to it. refreshInternal
 * reuses, re-finds or spawns a display, and rewrites its text only when forced or when the
 * snapshot has changed. initialize removes all tagged displays before rebuilding one per farm, and
 * a main-thread timer later removes duplicates and older untagged copies.
 */
package com.dradavia.dradavia.managers;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmBlockStatus;
import com.dradavia.dradavia.util.LocationUtil;
import com.dradavia.dradavia.util.MessageUtility;
import com.dradavia.dradavia.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

@SuppressWarnings("deprecation")
public final class HologramManager {

    private final DradaViaPlugin plugin;
    private final FarmBlockManager farmBlockManager;
    /**
     * References can go invalid when chunks unload. refreshInternal and cleanupInvalidReferences
     * drop those entries.
     */
    private final Map<String, TextDisplay> holograms = new HashMap<>();
    /**
     * Lets non-forced refreshes skip rewriting text when nothing shown has changed.
     */
    private final Map<String, HologramSnapshot> snapshots = new HashMap<>();
    /**
     * Entries are added on each lookup and cleared only in shutdown.
     */
    private final Map<UUID, String> ownerNameCache = new HashMap<>();
    /**
     * The presence of this byte marks a display as managed by this class. The farm key tag below
     * records which farm it belongs to.
     */
    private final NamespacedKey hologramMarkerKey;
    private final NamespacedKey hologramFarmKey;
    private BukkitTask cleanupTask;

    public HologramManager(DradaViaPlugin plugin, FarmBlockManager farmBlockManager) {
        this.plugin = plugin;
        this.farmBlockManager = farmBlockManager;
        this.hologramMarkerKey = new NamespacedKey(plugin, "farm_hologram");
        this.hologramFarmKey = new NamespacedKey(plugin, "farm_hologram_key");
    }

    public void initialize() {
        stopCleanupTask();
        // Removes every tagged display in every loaded world before clearing the maps. This way
        // each farm ends up with a single fresh display.
        cleanupAllManagedHolograms();
        holograms.clear();
        snapshots.clear();
        farmBlockManager.getAll().forEach(farm -> {
            cleanupNearbyLegacyHolograms(farm, null);
            refreshNow(farm);
        });
        startCleanupTask();
    }

    public void refreshAll() {
        cleanupInvalidReferences();
        farmBlockManager.getAll().forEach(this::refreshNow);
    }

    public void refresh(FarmBlockData farm) {
        refreshInternal(farm, true);
    }

    /**
     * Rewrites the text only when the captured snapshot differs from the last one written.
     */
    public void refreshTick(FarmBlockData farm) {
        refreshInternal(farm, false);
    }

    /**
     * Same forced path as refresh.
     */
    public void refreshNow(FarmBlockData farm) {
        refreshInternal(farm, true);
    }

    private void refreshInternal(FarmBlockData farm, boolean force) {
        String key = LocationUtil.toBlockKey(farm.getLocation());
        // In an unloaded chunk only the map entries are dropped. The display entity itself is not
        // touched here.
        if (!farm.getLocation().isChunkLoaded()) {
            releaseReference(key);
            return;
        }

        TextDisplay display = holograms.get(key);
        if (display == null || !display.isValid()) {
            // Searches near the hologram spot for a tagged display with this farm's key before
            // spawning, so losing the reference does not create a second display.
            display = findExistingDisplay(farm, key);
            if (display == null) {
                cleanupDuplicateHolograms(farm, null);
                cleanupNearbyLegacyHolograms(farm, null);
                display = spawn(farm, key);
            }
            holograms.put(key, display);
            // A newly spawned or re-found display has unknown text, so it is always rewritten.
            force = true;
        }

        HologramSnapshot snapshot = captureSnapshot(farm);
        HologramSnapshot previous = snapshots.get(key);
        // Fuel is one of the compared fields, so a farm whose fuel drops by one second gets its
        // text rewritten on that tick.
        if (!force && snapshot.equals(previous)) {
            return;
        }

        Component text = buildText(farm, snapshot);
        display.text(text);
        snapshots.put(key, snapshot);
    }

    public void remove(FarmBlockData farm) {
        String key = LocationUtil.toBlockKey(farm.getLocation());
        TextDisplay display = holograms.remove(key);
        snapshots.remove(key);
        // After the tracked display is removed, the sweeps also clear any other tagged copies for
        // this farm and old untagged displays at the spot.
        if (display != null && display.isValid()) {
            display.remove();
        }
        cleanupDuplicateHolograms(farm, null);
        cleanupNearbyLegacyHolograms(farm, null);
    }

    public void shutdown() {
        stopCleanupTask();
        cleanupAllManagedHolograms();
        holograms.clear();
        snapshots.clear();
        ownerNameCache.clear();
    }

    private TextDisplay spawn(FarmBlockData farm, String farmKey) {
        Location location = getHologramLocation(farm);
        World world = location.getWorld();
        TextDisplay display = world.spawn(location, TextDisplay.class, spawned -> {
            // Display.Billboard.valueOf throws IllegalArgumentException if the configured text is
            // not exactly a constant name, such as lowercase "center".
            spawned.setBillboard(Display.Billboard.valueOf(plugin.getSettingsConfig().getString("hologram.billboard", "CENTER")));
            spawned.setSeeThrough(plugin.getSettingsConfig().getBoolean("hologram.see-through", false));
            spawned.setShadowed(plugin.getSettingsConfig().getBoolean("hologram.shadowed", true));
            // Non-persistent displays are not saved with the world. They are rebuilt by refresh
            // calls instead.
            spawned.setPersistent(false);
            spawned.setInterpolationDuration(0);
            spawned.setTeleportDuration(0);
            // Both tags are set inside the spawn callback, so the display carries them when it
            // first appears.
            spawned.getPersistentDataContainer().set(hologramMarkerKey, PersistentDataType.BYTE, (byte) 1);
            spawned.getPersistentDataContainer().set(hologramFarmKey, PersistentDataType.STRING, farmKey);
        });

        // Passing the new display as keep removes every other display for this farm without
        // removing the one just spawned.
        cleanupDuplicateHolograms(farm, display);
        cleanupNearbyLegacyHolograms(farm, display);
        return display;
    }

    private Component buildText(FarmBlockData farm, HologramSnapshot snapshot) {
        // Each status picks its own list of lines from the settings.
        String path = switch (snapshot.status()) {
            case ACTIVE -> "hologram.lines.active";
            case LOW_FUEL -> "hologram.lines.low-fuel";
            case INACTIVE -> "hologram.lines.inactive";
        };

        List<String> lines = plugin.getSettingsConfig().getStringList(path);
        // The lines are joined with newlines and the placeholders are replaced as plain text. A
        // farm size of 5 renders {farm_size} as "5x5".
        String message = String.join("\n", lines)
                .replace("{level}", String.valueOf(farm.getDisplayLevel()))
                .replace("{area_level}", String.valueOf(farm.getAreaUpgradeLevel()))
                .replace("{farm_size}", farm.getLevelStats().farmSize() + "x" + farm.getLevelStats().farmSize())
                .replace("{speed_level}", String.valueOf(farm.getSpeedUpgradeLevel()))
                .replace("{bonemeal_level}", String.valueOf(farm.getBonemealUpgradeLevel()))
                .replace("{fuel}", TimeFormatUtil.formatDuration(plugin, farm.getFuelSeconds()))
                .replace("{owner}", snapshot.ownerName())
                .replace("{farm_type}", farm.getFarmType().getDisplayName())
                .replace("{storage_count}", String.valueOf(snapshot.outputTargetCount()));

        // The text goes through formatMessage first, then legacy section-code deserialization into
        // a component.
        return LegacyComponentSerializer.legacySection().deserialize(MessageUtility.formatMessage(message));
    }

    private HologramSnapshot captureSnapshot(FarmBlockData farm) {
        return new HologramSnapshot(
                resolveStatus(farm),
                farm.getFuelSeconds(),
                farm.getAreaUpgradeLevel(),
                farm.getSpeedUpgradeLevel(),
                farm.getBonemealUpgradeLevel(),
                farm.getFarmType().name(),
                farm.getLinkedStorages().size() + (farm.getVContainerOutputOwner() != null ? 1 : 0),
                resolveOwnerName(farm)
        );
    }

    public FarmBlockStatus resolveStatus(FarmBlockData farm) {
        // A farm is INACTIVE if its owner is offline, its chunk is unloaded, or it has no fuel.
        // With a threshold of 300, a farm at 300 s is LOW_FUEL and one at 301 s is ACTIVE.
        boolean online = plugin.getServer().getPlayer(farm.getOwner()) != null;
        boolean chunkLoaded = farm.getLocation().isChunkLoaded();
        if (!online || !chunkLoaded || farm.getFuelSeconds() <= 0L) {
            return FarmBlockStatus.INACTIVE;
        }

        long lowFuel = plugin.getSettingsConfig().getLong("general.low-fuel-threshold-seconds", 300L);
        return farm.getFuelSeconds() <= lowFuel ? FarmBlockStatus.LOW_FUEL : FarmBlockStatus.ACTIVE;
    }

    private void cleanupAllManagedHolograms() {
        // Only entities in loaded worlds and chunks are visited.
        for (World world : plugin.getServer().getWorlds()) {
            for (TextDisplay display : world.getEntitiesByClass(TextDisplay.class)) {
                if (isManagedHologram(display)) {
                    display.remove();
                }
            }
        }
    }

    private void cleanupDuplicateHolograms(FarmBlockData farm, TextDisplay keep) {
        String key = LocationUtil.toBlockKey(farm.getLocation());
        Location center = getHologramLocation(farm);
        // Scans the whole world, not just the nearby area. It iterates over a copy of the entity
        // list so that removals do not affect the loop.
        for (TextDisplay display : new ArrayList<>(center.getWorld().getEntitiesByClass(TextDisplay.class))) {
            if (!isManagedHologram(display)) {
                continue;
            }
            String displayKey = display.getPersistentDataContainer().get(hologramFarmKey, PersistentDataType.STRING);
            if (!key.equals(displayKey)) {
                continue;
            }
            // Displays are compared by UUID, so the keep display is recognised even through a
            // different object reference.
            if (keep != null && display.getUniqueId().equals(keep.getUniqueId())) {
                continue;
            }
            display.remove();
        }
    }

    private void cleanupNearbyLegacyHolograms(FarmBlockData farm, TextDisplay keep) {
        Location center = getHologramLocation(farm);
        // A small box around the hologram spot. Tagged displays inside it are removed whatever
        // farm key they carry, except keep. Untagged displays are removed only if their plain text
        // contains "FARM BLOKK".
        for (Entity entity : center.getWorld().getNearbyEntities(center, 0.4, 0.8, 0.4)) {
            if (!(entity instanceof TextDisplay display)) {
                continue;
            }
            if (keep != null && display.getUniqueId().equals(keep.getUniqueId())) {
                continue;
            }
            if (isManagedHologram(display)) {
                display.remove();
                continue;
            }

            Component text = display.text();
            if (text == null) {
                continue;
            }

            String plain = PlainTextComponentSerializer.plainText().serialize(text);
            if (plain.contains("FARM BLOKK")) {
                display.remove();
            }
        }
    }

    private void cleanupInvalidReferences() {
        List<String> invalidKeys = new ArrayList<>();
        holograms.forEach((key, value) -> {
            // Null values are released too, so the map never holds them after this pass.
            if (value == null || !value.isValid()) {
                invalidKeys.add(key);
            }
        });
        invalidKeys.forEach(this::releaseReference);
    }

    private void releaseReference(String key) {
        holograms.remove(key);
        snapshots.remove(key);
    }

    private boolean isManagedHologram(TextDisplay display) {
        return display.getPersistentDataContainer().has(hologramMarkerKey, PersistentDataType.BYTE);
    }

    private Location getHologramLocation(FarmBlockData farm) {
        // Adding 0.5 on X and Z centres the display over the block. Height comes from the
        // settings, 1.8 by default.
        return farm.getLocation().clone().add(0.5, plugin.getSettingsConfig().getDouble("hologram.height", 1.8), 0.5);
    }

    private TextDisplay findExistingDisplay(FarmBlockData farm, String farmKey) {
        Location center = getHologramLocation(farm);
        // No entity search runs in an unloaded chunk, which sends refreshInternal to the spawn
        // path.
        if (!center.isChunkLoaded()) {
            return null;
        }
        // Searches a slightly larger box than the legacy sweep and returns the first valid display
        // whose tag matches this farm's key.
        for (Entity entity : center.getWorld().getNearbyEntities(center, 0.6, 1.2, 0.6)) {
            if (!(entity instanceof TextDisplay display) || !isManagedHologram(display)) {
                continue;
            }
            String displayKey = display.getPersistentDataContainer().get(hologramFarmKey, PersistentDataType.STRING);
            if (farmKey.equals(displayKey) && display.isValid()) {
                return display;
            }
        }
        return null;
    }

    private String resolveOwnerName(FarmBlockData farm) {
        UUID ownerId = farm.getOwner();
        Player onlinePlayer = plugin.getServer().getPlayer(ownerId);
        // An online name always wins and refreshes the cache. After that the cached name is used,
        // then the offline player lookup, and finally the UUID string. Whatever is resolved is
        // cached, so the offline lookup runs at most once per owner while its result stays cached.
        if (onlinePlayer != null && onlinePlayer.getName() != null && !onlinePlayer.getName().isBlank()) {
            ownerNameCache.put(ownerId, onlinePlayer.getName());
            return onlinePlayer.getName();
        }

        String cached = ownerNameCache.get(ownerId);
        if (cached != null && !cached.isBlank()) {
            return cached;
        }

        @SuppressWarnings("deprecation")
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(ownerId);
        String resolved = offlinePlayer.getName();
        if (resolved == null || resolved.isBlank()) {
            resolved = ownerId.toString();
        }

        ownerNameCache.put(ownerId, resolved);
        return resolved;
    }

    private void startCleanupTask() {
        // A floor of 1200 ticks keeps the pass at least 60 s apart. The 300 s default gives 6000
        // ticks.
        long intervalTicks = Math.max(1200L, plugin.getSettingsConfig().getLong("general.hologram-cleanup-interval-seconds", 300L) * 20L);
        // Runs on the main thread, because the pass reads and removes entities.
        cleanupTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::runCleanupPass, intervalTicks, intervalTicks);
    }

    private void stopCleanupTask() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
    }

    private void runCleanupPass() {
        cleanupInvalidReferences();
        for (FarmBlockData farm : farmBlockManager.getAll()) {
            String key = LocationUtil.toBlockKey(farm.getLocation());
            // The tracked display is kept. When the key has no tracked display, keep is null and
            // every tagged display for that farm is removed.
            cleanupDuplicateHolograms(farm, holograms.get(key));
            cleanupNearbyLegacyHolograms(farm, holograms.get(key));
        }
    }

    private record HologramSnapshot(
            FarmBlockStatus status,
            long fuelSeconds,
            int areaLevel,
            int speedLevel,
            int bonemealLevel,
            String farmType,
            int outputTargetCount,
            String ownerName
    ) {
        /**
         * Compares the same eight components that hashCode hashes, so snapshots that are equal
         * always have equal hashes.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof HologramSnapshot snapshot)) {
                return false;
            }
            return fuelSeconds == snapshot.fuelSeconds
                    && areaLevel == snapshot.areaLevel
                    && speedLevel == snapshot.speedLevel
                    && bonemealLevel == snapshot.bonemealLevel
                    && outputTargetCount == snapshot.outputTargetCount
                    && status == snapshot.status
                    && Objects.equals(farmType, snapshot.farmType)
                    && Objects.equals(ownerName, snapshot.ownerName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(status, fuelSeconds, areaLevel, speedLevel, bonemealLevel, farmType, outputTargetCount, ownerName);
        }
    }
}
