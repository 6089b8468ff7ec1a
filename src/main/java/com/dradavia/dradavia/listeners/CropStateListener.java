/*
 * Watches crop growth and bonemeal at MONITOR priority, so only events that stayed uncancelled are
 * counted. Each affected block is recorded in the ready-harvest list of the farm that covers it.
 * Locations are reduced to block coordinates and added at most once, so a crop that grows several
 * times is not listed twice.
 */
package com.dradavia.dradavia.listeners;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.models.FarmBlockData;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockGrowEvent;

public final class CropStateListener implements Listener {
    private final DradaViaPlugin plugin;

    public CropStateListener(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGrow(BlockGrowEvent event) {
        queueBlock(event.getBlock());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFertilize(BlockFertilizeEvent event) {
        // One fertilize event can change several blocks, so each resulting state is queued
        // separately.
        for (BlockState state : event.getBlocks()) {
            queueBlock(state.getBlock());
        }
    }

    private void queueBlock(Block block) {
        Optional<FarmBlockData> farmOptional = this.plugin.getFarmBlockManager().findFarmAffecting(block.getLocation());
        if (farmOptional.isEmpty()) {
            return;
        }

        FarmBlockData farm = farmOptional.get();
        // Converted to a block location so the equality check below compares only block positions
        // and ignores fractional coordinates.
        Location location = block.getLocation().toBlockLocation();
        // A linear scan over the stored list; a block that is already queued from an earlier
        // growth step adds nothing.
        if (farm.getReadyHarvests().stream().noneMatch(existing -> existing.equals(location))) {
            farm.getReadyHarvests().add(location);
        }
    }
}
