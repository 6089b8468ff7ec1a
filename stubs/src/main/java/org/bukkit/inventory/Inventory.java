// Stand-in for Paper's API (not the real server): slots of item stacks; standin.StandInInventory
// keeps them in memory.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    InventoryType getType();

    InventoryHolder getHolder();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Returns what did not fit, keyed by the argument's index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    void remove(ItemStack item);

    ItemStack[] getContents();

    void clear();

    List<HumanEntity> getViewers();
}
