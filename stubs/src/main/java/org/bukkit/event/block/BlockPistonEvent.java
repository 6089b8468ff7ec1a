// Stand-in for Paper's API (not the real server): a piston moves blocks.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public abstract class BlockPistonEvent extends BlockEvent {

    private final List<Block> blocks;

    /**
     * Direction is ignored here.
     */
    protected BlockPistonEvent(Block block, List<Block> blocks, BlockFace direction) {
        super(block);
        this.blocks = blocks;
    }

    /** The blocks that would move. */
    public List<Block> getBlocks() {
        return blocks;
    }
}
