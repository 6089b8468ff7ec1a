package com.dradavia.dradavia.listeners;

import com.dradavia.dradavia.DradaViaPlugin;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Keeps farm blocks in place: explosions leave them standing and pistons cannot move them.
 */
public final class ProtectionListener implements Listener {
    private final DradaViaPlugin plugin;

    public ProtectionListener(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Only the farm blocks are taken out of the block list, so the rest of the explosion still
     * happens.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // At HIGHEST most other listeners have already edited the list; ignoreCancelled skips
        // explosions that will not happen anyway.
        event.blockList().removeIf(this::isFarmBlock);
    }

    /**
     * Block-caused explosions, such as beds outside the overworld, are handled the same way.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(this::isFarmBlock);
    }

    /**
     * A piston cannot move only part of its blocks, so the whole push is cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (movesFarmBlock(event.getBlocks())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        // Retraction lists the blocks a sticky piston would pull, so a farm block among them also
        // stops the pull.
        if (movesFarmBlock(event.getBlocks())) {
            event.setCancelled(true);
        }
    }

    private boolean movesFarmBlock(List<Block> blocks) {
        return blocks.stream().anyMatch(this::isFarmBlock);
    }

    private boolean isFarmBlock(Block block) {
        // One manager lookup per listed block, so a large explosion costs one lookup for each
        // block it would break.
        return this.plugin.getFarmBlockManager().getFarm(block.getLocation()) != null;
    }
}
