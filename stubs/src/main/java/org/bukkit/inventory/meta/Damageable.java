// Stand-in for Paper's API (not the real server): the meta of an item that wears down.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    void setDamage(int damage);
}
