// Stand-in for Paper's API (not the real server): the hands an action comes from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
