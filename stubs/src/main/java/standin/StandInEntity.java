// Stand-in for Paper's entities (not the real server): what every entity keeps in memory, with the
// text displays and dropped items a world holds.
package standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class StandInEntity implements Entity {

    private final UUID uniqueId;
    private final StandInDataContainer data = new StandInDataContainer();
    private final Location location;
    private boolean valid = true;
    private boolean persistent = true;

    protected StandInEntity(Location location, UUID uniqueId) {
        // The spawn location is copied and never changes afterwards, unlike Paper's entities,
        // which can be teleported.
        this.location = location.clone();
        this.uniqueId = uniqueId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void remove() {
        valid = false;
    }

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** A text display; its settings are kept so a run can read them. */
    public static final class TextDisplayEntity extends StandInEntity implements TextDisplay {

        private Component text = Component.empty();
        private Billboard billboard = Billboard.FIXED;
        private boolean seeThrough;
        private boolean shadowed;
        private int interpolationDuration;
        private int teleportDuration;

        public TextDisplayEntity(Location location) {
            super(location, UUID.randomUUID());
        }

        @Override
        public Component text() {
            return text;
        }

        @Override
        public void text(Component text) {
            this.text = text;
        }

        public Billboard getBillboard() {
            return billboard;
        }

        @Override
        public void setBillboard(Billboard billboard) {
            this.billboard = billboard;
        }

        public boolean isSeeThrough() {
            return seeThrough;
        }

        @Override
        public void setSeeThrough(boolean seeThrough) {
            this.seeThrough = seeThrough;
        }

        public boolean isShadowed() {
            return shadowed;
        }

        @Override
        public void setShadowed(boolean shadowed) {
            this.shadowed = shadowed;
        }

        @Override
        public void setInterpolationDuration(int ticks) {
            this.interpolationDuration = ticks;
        }

        @Override
        public void setTeleportDuration(int ticks) {
            this.teleportDuration = ticks;
        }
    }

    /** An item stack lying in the world. */
    public static final class DroppedItem extends StandInEntity implements Item {

        private final ItemStack item;

        public DroppedItem(Location location, ItemStack item) {
            super(location, UUID.randomUUID());
            this.item = item;
        }

        @Override
        public ItemStack getItemStack() {
            return item;
        }
    }
}
