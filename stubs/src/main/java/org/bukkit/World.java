// Stand-in for Paper's API (not the real server): an in-memory world of blocks and entities. Every
// chunk is loaded, blocks are AIR until set, and there is no physics.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;

import standin.StandInEntity;

public class World {

    private final String name;
    private final UUID uid;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /** The UUID is derived from the name, so a world made again after a restart keeps it. */
    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public int getMinHeight() {
        // Fixed for every world; on a server the range depends on the dimension.
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** The setup runs before the entity joins the world, as on the real server. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        Entity entity;
        if (type == TextDisplay.class) {
            entity = new StandInEntity.TextDisplayEntity(location);
        } else {
            // Only TextDisplay can be spawned here; a server spawns any spawnable entity class.
            throw new IllegalArgumentException("The stand-in cannot spawn " + type.getSimpleName());
        }
        T spawned = type.cast(entity);
        if (setup != null) {
            setup.accept(spawned);
        }
        entities.add(spawned);
        return spawned;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        StandInEntity.DroppedItem dropped = new StandInEntity.DroppedItem(location, item.clone());
        entities.add(dropped);
        return dropped;
    }

    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return new ArrayList<>(entities);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    public Collection<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        return getEntities().stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - center.getX()) <= x
                    && Math.abs(at.getY() - center.getY()) <= y
                    && Math.abs(at.getZ() - center.getZ()) <= z;
        }).toList();
    }
}
