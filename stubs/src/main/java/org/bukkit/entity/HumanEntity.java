// Stand-in for Paper's API (not the real server): a player's body, with its inventory and open view.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {

    String getName();

    @Override
    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    InventoryView getOpenInventory();

    void closeInventory();

    boolean isSleeping();
}
