/*
 * Keeps every farm block in memory, keyed by its block key, and writes changes to the repository
 * in batches rather than on each edit. Callers change a farm, then call save, which only marks the
 * key as dirty. Delete removes the farm at once and queues a snapshot of it for removal. A
 * repeating asynchronous task, or a direct call to flushDirtyFarms, drains both queues and hands
 * them to the repository. The maps are concurrent because that flush runs off the main thread
 * while the other methods change them.
 */
package com.dradavia.dradavia.managers;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.database.FarmBlockRepository;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.util.ItemFactory;
import com.dradavia.dradavia.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class FarmBlockManager {

    private final DradaViaPlugin plugin;
    private final FarmBlockRepository repository;
    /**
     * Holds the live farm objects. Every create, delete and query goes through this map, and a key
     * must be present here for save to mark it.
     */
    private final Map<String, FarmBlockData> farmsByLocation = new ConcurrentHashMap<>();
    /**
     * Keys whose current farm state must be upserted on the next flush.
     */
    private final Set<String> dirtyFarms = ConcurrentHashMap.newKeySet();
    /**
     * Holds the snapshot taken at delete time, because the farm is already gone from
     * farmsByLocation when the flush runs.
     */
    private final Map<String, FarmBlockData> pendingDeletes = new ConcurrentHashMap<>();
    private BukkitTask autoSaveTask;

    public FarmBlockManager(DradaViaPlugin plugin, FarmBlockRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
    }

    /**
     * Replaces all state and clears both queues, so the loaded farms are not written back. If two
     * farms map to the same block key, the later one wins.
     */
    public void load(Collection<FarmBlockData> farms) {
        farmsByLocation.clear();
        dirtyFarms.clear();
        pendingDeletes.clear();
        farms.forEach(farm -> farmsByLocation.put(LocationUtil.toBlockKey(farm.getLocation()), farm));
    }

    public void startAutoSave() {
        // Cancels any running timer first, so repeated calls never leave two auto-save tasks
        // running.
        stopAutoSave();
        // Converts seconds to ticks at 20 per second. The default of 300 s gives 6000 ticks, and
        // the floor below raises zero or negative settings to 20 ticks.
        long intervalTicks = plugin.getSettingsConfig().getLong("general.cache-save-interval-seconds", 300L) * 20L;
        intervalTicks = Math.max(20L, intervalTicks);
        // Uses the same value for the delay and the period, so the first flush happens one
        // interval after start, not immediately.
        this.autoSaveTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(
                plugin,
                this::flushDirtyFarms,
                intervalTicks,
                intervalTicks
        );
    }

    public void restartAutoSave() {
        startAutoSave();
    }

    public void stopAutoSave() {
        if (this.autoSaveTask != null) {
            this.autoSaveTask.cancel();
            this.autoSaveTask = null;
        }
    }

    /**
     * Returns the map's live values view rather than a copy, so later creates and deletes show up
     * in it.
     */
    public Collection<FarmBlockData> getAll() {
        return farmsByLocation.values();
    }

    public FarmBlockData create(Location location, UUID owner) {
        // A new farm starts as wheat with zero upgrade levels, no fuel, no container output, and
        // empty storages, members and seeds.
        FarmBlockData data = new FarmBlockData(location, owner, FarmType.WHEAT, 0, 0, 0, 0L, false, null, List.of(), Set.of(), Map.of());
        farmsByLocation.put(LocationUtil.toBlockKey(location), data);
        save(data);
        return data;
    }

    public FarmBlockData create(Location location, UUID owner, ItemFactory.FarmBlockItemState state) {
        FarmBlockData data = new FarmBlockData(
                location,
                owner,
                state.farmType(),
                state.areaLevel(),
                state.speedLevel(),
                state.bonemealLevel(),
                state.fuelSeconds(),
                state.useVContainerOutput(),
                state.vContainerOutputOwner() != null ? state.vContainerOutputOwner() : state.useVContainerOutput() ? owner : null,
                List.of(),
                Set.of(),
                state.seedStorage()
        );
        // The farm must be in the map before save, because save ignores keys it cannot find there.
        farmsByLocation.put(LocationUtil.toBlockKey(location), data);
        save(data);
        return data;
    }

    public void save(FarmBlockData data) {
        String key = LocationUtil.toBlockKey(data.getLocation());
        // Saving a farm that was already deleted does nothing, so a stale reference cannot
        // resurrect its row.
        if (!farmsByLocation.containsKey(key)) {
            return;
        }
        // Re-saving a key cancels a queued delete, for example when a farm is placed again on the
        // same block before the next flush. Otherwise the flush would remove the new row.
        pendingDeletes.remove(key);
        dirtyFarms.add(key);
    }

    public void delete(FarmBlockData data) {
        String key = LocationUtil.toBlockKey(data.getLocation());
        farmsByLocation.remove(key);
        dirtyFarms.remove(key);
        // The snapshot freezes the farm as it was at deletion, so later changes to the same object
        // do not affect what the flush deletes.
        pendingDeletes.put(key, data.snapshot());
    }

    /**
     * Queued keys are drained before the writes begin, so marks added during the writes wait for
     * the next flush. Flushes run one at a time, so an older snapshot cannot be written after a
     * newer one.
     */
    public synchronized void flushDirtyFarms() {
        List<FarmBlockData> dirtySnapshots = new ArrayList<>();
        // Iterates over a copy so that concurrent save calls cannot disturb the loop. The mark is
        // removed before the farm is read, so a save made after the snapshot marks it again.
        for (String key : new ArrayList<>(dirtyFarms)) {
            dirtyFarms.remove(key);
            FarmBlockData farm = farmsByLocation.get(key);
            if (farm == null) {
                continue;
            }
            dirtySnapshots.add(farm.snapshot());
        }
        // Each delete is taken out by its own key, so one queued after this loop waits for the
        // next flush.
        List<FarmBlockData> deleteSnapshots = new ArrayList<>();
        for (String key : new ArrayList<>(pendingDeletes.keySet())) {
            FarmBlockData deleted = pendingDeletes.remove(key);
            if (deleted != null) {
                deleteSnapshots.add(deleted);
            }
        }
        // When nothing is queued, the repository is not called at all.
        if (dirtySnapshots.isEmpty() && deleteSnapshots.isEmpty()) {
            return;
        }
        try {
            // Deletes run before upserts within one flush.
            repository.deleteAll(deleteSnapshots);
            repository.upsertAll(dirtySnapshots);
        } catch (RuntimeException exception) {
            // On failure both batches go back into their queues for the next flush. If deleteAll
            // had already succeeded, those deletes are sent again.
            deleteSnapshots.forEach(data -> pendingDeletes.put(LocationUtil.toBlockKey(data.getLocation()), data));
            dirtySnapshots.forEach(data -> dirtyFarms.add(LocationUtil.toBlockKey(data.getLocation())));
            plugin.getLogger().warning("Nem sikerült a farm blokkok gyorsítótárát adatbázisba menteni: " + exception.getMessage());
        }
    }

    /**
     * Runs the flush on the caller's thread. Because flushDirtyFarms is synchronized, this call
     * waits for any auto-save already in progress.
     */
    public void flushDirtyFarmsSync() {
        flushDirtyFarms();
    }

    public FarmBlockData getFarm(Location location) {
        return farmsByLocation.get(LocationUtil.toBlockKey(location));
    }

    /**
     * Placement is refused if some farm in the same world is closer than the minimum on all three
     * axes at once. With minimumDistanceXZ 5, a farm at x=0 blocks x=4 but allows x=5, given the Z
     * and Y gaps are also small enough. Farms in other worlds are skipped.
     */
    public boolean canPlaceAt(Location location, int minimumDistanceXZ, int minimumDistanceY) {
        return farmsByLocation.values().stream()
                .filter(existing -> existing.getLocation().getWorld().equals(location.getWorld()))
                .noneMatch(existing -> {
                    Location existingLocation = existing.getLocation();
                    int deltaX = Math.abs(existingLocation.getBlockX() - location.getBlockX());
                    int deltaY = Math.abs(existingLocation.getBlockY() - location.getBlockY());
                    int deltaZ = Math.abs(existingLocation.getBlockZ() - location.getBlockZ());
                    return deltaX < minimumDistanceXZ && deltaZ < minimumDistanceXZ && deltaY < minimumDistanceY;
                });
    }

    public int countByOwner(UUID owner) {
        // The stream count is a long and is narrowed to int.
        return (int) farmsByLocation.values().stream()
                .filter(data -> data.getOwner().equals(owner))
                .count();
    }

    /**
     * Returns a new list of the matches, unlike getAll.
     */
    public List<FarmBlockData> getOwnedBy(Player player) {
        return farmsByLocation.values().stream()
                .filter(data -> data.isOwner(player.getUniqueId()))
                .collect(Collectors.toList());
    }

    /**
     * The reach is half the farm size (integer division) plus one. A size of 5 gives 5/2+1 = 3, so
     * a block within 3 on X and Z and within 3 on Y matches. If areas overlap, which farm
     * findFirst returns depends on map iteration order.
     */
    public Optional<FarmBlockData> findFarmAffecting(Location location) {
        return farmsByLocation.values().stream()
                .filter(farm -> farm.getLocation().getWorld().equals(location.getWorld()))
                .filter(farm -> {
                    int radius = farm.getLevelStats().farmSize() / 2 + 1;
                    Location farmLocation = farm.getLocation();
                    return Math.abs(farmLocation.getBlockX() - location.getBlockX()) <= radius
                            && Math.abs(farmLocation.getBlockZ() - location.getBlockZ()) <= radius
                            && Math.abs(farmLocation.getBlockY() - location.getBlockY()) <= 3;
                })
                .findFirst();
    }
}
