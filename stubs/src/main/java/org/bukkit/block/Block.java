// Stand-in for Paper's API (not the real server): one block of a stand-in world, with crop ages and
// container inventories kept in memory.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import standin.StandInBlockData;
import standin.StandInInventory;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private int age;
    private Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Material.AIR;
    }

    public void setType(Material type) {
        setType(type, true);
    }

    /**
     * Sets the default data of the type (a crop starts at age 0). A container keeps its inventory
     * while its type stays; any other change drops it.
     */
    public void setType(Material type, boolean applyPhysics) {
        if (type != this.type || inventory == null) {
            inventory = containerType(type) == null ? null
                    : new StandInInventory(containerType(type), null, type.name());
        }
        this.type = type;
        this.age = 0;
    }

    public BlockData getBlockData() {
        return StandInBlockData.of(type, age);
    }

    /** A snapshot; a container's snapshot reaches the block's live inventory. */
    public BlockState getState() {
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new Chest(this, type, age);
        }
        return inventory != null ? new Container(this, type, age) : new BlockState(this, type, age);
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    /**
     * A ripe crop drops one of its yield plus one seed when the two differ (wheat, beetroot), else
     * two of its yield; an unripe crop drops its seed; any other block drops itself.
     */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        // Fixed counts here; a server rolls random amounts, with fortune from the tool, which is
        // ignored.
        List<ItemStack> drops = new ArrayList<>();
        StandInBlockData.Crop crop = StandInBlockData.Crop.of(type);
        if (crop == null) {
            if (type != Material.AIR) {
                drops.add(new ItemStack(type));
            }
        } else if (age < crop.maxAge()) {
            drops.add(new ItemStack(crop.seed()));
        } else if (crop.seed() != crop.yield()) {
            drops.add(new ItemStack(crop.yield()));
            drops.add(new ItemStack(crop.seed()));
        } else {
            drops.add(new ItemStack(crop.yield(), 2));
        }
        return drops;
    }

    /** Raises a crop's age by one; false for anything else or a ripe crop. */
    public boolean applyBoneMeal(BlockFace face) {
        StandInBlockData.Crop crop = StandInBlockData.Crop.of(type);
        if (crop == null || age >= crop.maxAge()) {
            return false;
        }
        // On a server one use on wheat-like crops adds a random two to five ages.
        age++;
        return true;
    }

    Inventory inventory() {
        return inventory;
    }

    void restore(Material type, int age) {
        setType(type);
        this.age = age;
    }

    private static InventoryType containerType(Material type) {
        return switch (type) {
            case CHEST, TRAPPED_CHEST -> InventoryType.CHEST;
            case HOPPER -> InventoryType.HOPPER;
            default -> null;
        };
    }
}
