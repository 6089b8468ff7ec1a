package com.dradavia.dradavia.api;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Block position of a farm or storage: the world's UUID and whole block coordinates.
 */
public record BlockPosition(UUID worldId, int x, int y, int z) {

    /**
     * Uses the block coordinates, so 10.7 becomes 10 and -0.5 becomes -1.
     */
    public static BlockPosition from(Location location) {
        // The location must have a world. As a record, two positions with the same world and
        // coordinates are equal and hash alike.
        return new BlockPosition(location.getWorld().getUID(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
