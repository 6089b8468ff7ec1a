// Stand-in for Paper's API (not the real server): the state of a block that holds an inventory.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {

    Container(Block block, Material type, int age) {
        super(block, type, age);
    }

    /** The placed block's live inventory. */
    @Override
    public Inventory getInventory() {
        return getBlock().inventory();
    }
}
