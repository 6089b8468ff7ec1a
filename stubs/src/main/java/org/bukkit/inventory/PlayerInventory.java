// Stand-in for Paper's API (not the real server): a player's 36 slots; the main hand is slot 0.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
