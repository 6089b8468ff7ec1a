// Stand-in for Paper's API (not the real server): the holder of a double chest's inventory. The
// stand-in world never joins two chests, so none is ever made; the type lets the plug-in's check
// compile.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {

    private final Chest left;
    private final Chest right;

    public DoubleChest(Chest left, Chest right) {
        this.left = left;
        this.right = right;
    }

    public InventoryHolder getLeftSide() {
        return left;
    }

    public InventoryHolder getRightSide() {
        return right;
    }

    @Override
    public Inventory getInventory() {
        // Left half only; Bukkit returns both halves.
        return left.getInventory();
    }
}
