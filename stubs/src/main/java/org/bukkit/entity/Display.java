// Stand-in for Paper's API (not the real server): a display entity.
package org.bukkit.entity;

public interface Display extends Entity {

    void setBillboard(Billboard billboard);

    void setInterpolationDuration(int ticks);

    void setTeleportDuration(int ticks);

    enum Billboard {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }
}
