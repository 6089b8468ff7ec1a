// Stand-in for Paper's API (not the real server): parts of an item's tooltip that can be hidden.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS,
    HIDE_ATTRIBUTES,
    HIDE_UNBREAKABLE
}
