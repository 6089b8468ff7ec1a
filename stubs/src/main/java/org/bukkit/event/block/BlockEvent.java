// Stand-in for Paper's API (not the real server): an event about a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Paper's BlockEvent itself is not Cancellable.
 */
public abstract class BlockEvent extends Event implements Cancellable {

    protected Block block;
    private boolean cancelled;

    protected BlockEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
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
