// Stand-in for Paper's API (not the real server): the name, lore and data of an item.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {

    Component displayName();

    void displayName(Component displayName);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    void addItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    Map<Enchantment, Integer> getEnchants();

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
