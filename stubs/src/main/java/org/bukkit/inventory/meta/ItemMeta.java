// Stand-in for Paper's API (not the real server): the name, lore and data of an item.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {

    Component displayName();

    void displayName(Component displayName);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    void setCustomModelData(Integer data);

    void setUnbreakable(boolean unbreakable);

    void addItemFlags(ItemFlag... flags);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
