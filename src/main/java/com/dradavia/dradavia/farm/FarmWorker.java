package com.dradavia.dradavia.farm;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.api.internal.DefaultDradaViaAPI;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmBlockStatus;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.models.LevelStats;
import com.dradavia.dradavia.util.ItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.data.Ageable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main-thread task that burns fuel every tick and, when a farm's maintenance tick has come, works
 * one cycle of harvesting, planting and bone meal for it.
 */
public final class FarmWorker {

    private final DradaViaPlugin plugin;
    private BukkitTask task;

    public FarmWorker(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Runs once per tick, starting one tick after start; fuel is burned per tick in tick().
        this.task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    public void stop() {
        // A second stop, or a stop before start, does nothing.
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    public void restart() {
        stop();
        start();
    }

    /**
     * "Now" is the server's tick counter rather than a count kept here, so schedules survive a
     * restart of the worker.
     */
    private void tick() {
        int now = plugin.getServer().getCurrentTick();
        for (FarmBlockData farm : plugin.getFarmBlockManager().getAll()) {
            // Inactive farms burn no fuel and do no work, but their hologram is still refreshed
            // every tick.
            if (plugin.getHologramManager().resolveStatus(farm) == FarmBlockStatus.INACTIVE) {
                plugin.getHologramManager().refreshTick(farm);
                continue;
            }
            // Every 20 buffered ticks become one fuel second; only the seconds are stored, so the
            // farm is marked for saving when they change.
            farm.addFuelTickBuffer(1);
            // e.g. after 20 active ticks, one second is burned and the buffer is back to 0.
            if (farm.getFuelTickBuffer() >= 20L) {
                farm.consumeFuelTickBuffer(20);
                farm.consumeFuelSeconds(1);
                plugin.getFarmBlockManager().save(farm);
            }
            if (now >= farm.getNextMaintenanceTick()) {
                // The delay drops by 2 ticks per speed level from 24 and is floored at 4, as
                // UpgradeGui.speedPercent shows it.
                farm.setNextMaintenanceTick(now + Math.max(4, 24 - 2 * farm.getSpeedUpgradeLevel()));
                // e.g. speed level 0 waits 24 ticks, level 5 waits 14, level 10 or more waits 4.
                // The next tick counts from now, so ticks spent inactive are never made up.
                workCycle(farm);
            }
        }
    }

    /**
     * Operations go to queued ready harvests first, then one scanned column each; bone meal and
     * delivery follow once per cycle.
     */
    private void workCycle(FarmBlockData farm) {
        LevelStats stats = farm.getLevelStats();
        FarmType type = farm.getFarmType();
        Block farmBlock = farm.getLocation().getBlock();
        List<ItemStack> output = new ArrayList<>();
        int operations = stats.operationsPerCycle();

        // A polled entry costs an operation even when it is outside the area or no longer ripe, so
        // stale entries are dropped, not retried.
        while (operations > 0 && !farm.getReadyHarvests().isEmpty()) {
            Location target = farm.getReadyHarvests().poll();
            operations--;
            if (DefaultDradaViaAPI.affects(farm, target) && isRipe(type, target.getBlock())) {
                harvest(farm, target.getBlock(), output);
            }
        }

        // The cursor walks the farmSize x farmSize columns row by row and wraps at the end.
        int columns = stats.farmSize() * stats.farmSize();
        // The modulo keeps a stored cursor in range after the area shrinks, e.g. cursor 40 in a 6
        // x 6 area resumes at column 4.
        int cursor = farm.getScanCursor() % columns;
        for (; operations > 0; operations--) {
            // e.g. farmSize 6 with minOffset -3: cursor 7 gives x = -3 + 1 = -2 and z = -3 + 1 =
            // -2.
            int x = stats.minOffset() + cursor % stats.farmSize();
            int z = stats.minOffset() + cursor / stats.farmSize();
            // Top down, so a sugar cane stack is cut from the top and no cane is left floating.
            for (int y = 4; y >= -2; y--) {
                // Each column spans seven layers, from 4 above to 2 below the farm block.
                Block block = farmBlock.getRelative(x, y, z);
                if (isRipe(type, block)) {
                    harvest(farm, block, output);
                } else if (block.getType().isAir() && isSoil(type, block.getRelative(BlockFace.DOWN).getType())
                        && farm.removeSeeds(type.getSeedMaterial(), 1)) {
                    // removeSeeds comes last in the condition, so a seed is taken only for an air
                    // block on fitting soil.
                    block.setType(type.getCropMaterial());
                }
            }
            cursor = (cursor + 1) % columns;
        }
        farm.setScanCursor(cursor);

        // One roll per cycle: a chance of 0 never applies bone meal, and 1 or more always does.
        if (ThreadLocalRandom.current().nextDouble() < stats.bonemealChance()) {
            applyBoneMeal(farmBlock, stats, type);
        }

        deliver(farm, output);
        // Saved after every cycle, since the scan cursor, the queue and seed counts can change in
        // it.
        plugin.getFarmBlockManager().save(farm);
        plugin.getHologramManager().refreshTick(farm);
    }

    /**
     * Sugar cane is ripe as a cane block standing on another, so the bottom one stays; other
     * crops at their maximum age.
     */
    private boolean isRipe(FarmType type, Block block) {
        if (block.getType() != type.getCropMaterial()) {
            return false;
        }
        if (type == FarmType.SUGAR_CANE) {
            return block.getRelative(BlockFace.DOWN).getType() == Material.SUGAR_CANE;
        }
        // Blocks whose data is not Ageable are never ripe.
        return block.getBlockData() instanceof Ageable ageable && ageable.getAge() == ageable.getMaximumAge();
    }

    private boolean isSoil(FarmType type, Material soil) {
        return switch (type) {
            // The switch has no default, so a new FarmType without a case here does not compile.
            case WHEAT, CARROT, POTATO, BEETROOT -> soil == Material.FARMLAND;
            case NETHER_WART -> soil == Material.SOUL_SAND;
            case SUGAR_CANE -> soil == Material.SAND || soil == Material.DIRT || soil == Material.GRASS_BLOCK;
        };
    }

    /**
     * Sugar cane is only cut. Types whose seed is their yield replant from one of their own
     * drops; the others store their seed drops and replant from storage, leaving air without a
     * seed. Setting the crop material resets it to age 0.
     */
    private void harvest(FarmBlockData farm, Block block, List<ItemStack> output) {
        FarmType type = farm.getFarmType();
        Material seed = type.getSeedMaterial();
        // Copied into a mutable list because seed drops are removed from it below.
        List<ItemStack> drops = new ArrayList<>(block.getDrops(ItemFactory.createVirtualTool()));
        boolean replant = false;
        if (type.storesHarvestSeedsInternally()) {
            for (Iterator<ItemStack> iterator = drops.iterator(); iterator.hasNext(); ) {
                ItemStack drop = iterator.next();
                if (drop.getType() == seed) {
                    farm.addSeeds(seed, drop.getAmount());
                    iterator.remove();
                }
            }
            // The replant seed is taken after all seed drops are stored, so a harvest without a
            // seed drop can still replant from storage.
            replant = farm.removeSeeds(seed, 1);
        } else if (type != FarmType.SUGAR_CANE) {
            // Stops at the first seed drop and keeps one item of it back for the replant, e.g. 3
            // carrots drop and 2 are delivered.
            for (Iterator<ItemStack> iterator = drops.iterator(); iterator.hasNext() && !replant; ) {
                ItemStack drop = iterator.next();
                if (drop.getType() == seed) {
                    replant = true;
                    if (drop.getAmount() > 1) {
                        drop.setAmount(drop.getAmount() - 1);
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        block.setType(replant ? type.getCropMaterial() : Material.AIR);
        output.addAll(drops);
    }

    private void applyBoneMeal(Block farmBlock, LevelStats stats, FarmType type) {
        // Goes through x, then z, then y from the bottom, and stops after bonemealTargets unripe
        // crops; ripe crops do not use up a target.
        int remaining = stats.bonemealTargets();
        for (int x = stats.minOffset(); x <= stats.maxOffset(); x++) {
            for (int z = stats.minOffset(); z <= stats.maxOffset(); z++) {
                for (int y = -2; y <= 4; y++) {
                    if (remaining <= 0) {
                        return;
                    }
                    Block block = farmBlock.getRelative(x, y, z);
                    if (block.getType() == type.getCropMaterial() && !isRipe(type, block)) {
                        block.applyBoneMeal(BlockFace.UP);
                        remaining--;
                    }
                }
            }
        }
    }

    /**
     * VContainer first when the farm uses it, then the linked storages in order; whatever is still
     * left drops at the farm block.
     */
    private void deliver(FarmBlockData farm, List<ItemStack> output) {
        // Without an output owner the farm's owner receives the items, as loadAll reads it.
        UUID owner = farm.getVContainerOutputOwner() != null ? farm.getVContainerOutputOwner() : farm.getOwner();
        Collection<ItemStack> remaining = new ArrayList<>();
        for (ItemStack item : output) {
            // An item goes on to the storages when VContainer output is off or addItem does not
            // take it.
            if (!farm.isUsingVContainerOutput() || !plugin.getVContainerHook().addItem(owner, item)) {
                remaining.add(item);
            }
        }
        for (Location storage : farm.getLinkedStorages()) {
            if (remaining.isEmpty()) {
                break;
            }
            if (storage.getBlock().getState() instanceof Container container) {
                // addItem returns what did not fit, and that goes to the next storage; blocks that
                // are no longer containers are skipped.
                remaining = container.getInventory().addItem(remaining.toArray(ItemStack[]::new)).values();
            }
        }
        // Leftovers drop at the centre of the farm block.
        Location center = farm.getLocation().add(0.5, 0.5, 0.5);
        remaining.forEach(item -> center.getWorld().dropItemNaturally(center, item));
    }
}
