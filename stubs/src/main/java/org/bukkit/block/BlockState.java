// Stand-in for Paper's API (not the real server): a snapshot of a block's type and data.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

import standin.StandInBlockData;

public class BlockState {

    private final Block block;
    private final Material type;
    private final int age;

    BlockState(Block block, Material type, int age) {
        this.block = block;
        this.type = type;
        this.age = age;
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    public BlockData getBlockData() {
        return StandInBlockData.of(type, age);
    }

    public Location getLocation() {
        return block.getLocation();
    }

    /** Without force, a block whose type changed since the snapshot is left alone. */
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != type) {
            return false;
        }
        block.restore(type, age);
        return true;
    }
}
