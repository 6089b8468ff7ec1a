// Stand-in for Paper's API (not the real server): a block explodes; the blocks in the list are
// destroyed.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockExplodeEvent extends BlockEvent {

    private final List<Block> blocks;

    /**
     * Yield and block state are ignored here.
     */
    public BlockExplodeEvent(Block what, BlockState blockState, List<Block> blocks, float yield) {
        super(what);
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
    }
}
