// Stand-in for Paper's API (not the real server): something that lives in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean isValid();

    void remove();

    void setPersistent(boolean persistent);

    PersistentDataContainer getPersistentDataContainer();
}
