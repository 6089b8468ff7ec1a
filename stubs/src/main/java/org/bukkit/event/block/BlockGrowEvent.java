// Stand-in for Paper's API (not the real server): a crop grows into a new state.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockGrowEvent extends BlockEvent {

    /**
     * The new state is ignored here.
     */
    public BlockGrowEvent(Block block, BlockState newState) {
        super(block);
    }
}
