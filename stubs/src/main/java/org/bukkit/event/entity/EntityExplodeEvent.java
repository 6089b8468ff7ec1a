// Stand-in for Paper's API (not the real server): an entity explodes; the blocks in the list are
// destroyed.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event implements Cancellable {

    private final List<Block> blocks;
    private boolean cancelled;

    /**
     * Entity, location and yield are ignored here.
     */
    public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield) {
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
