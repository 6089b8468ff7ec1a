// Stand-in for Paper's API (not the real server): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
