// Stand-in for Paper's item meta (not the real server): plain, player-head and damageable metas kept
// in memory; equal metas let stacks merge.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private boolean unbreakable;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private StandInDataContainer data = new StandInDataContainer();

    public static ItemMeta forMaterial(Material material) {
        if (material == Material.PLAYER_HEAD) {
            return new Skull();
        }
        // Only materials that stack to one get a Damageable meta here, unlike Paper, where every
        // item meta, a player head's included, implements Damageable.
        return material.getMaxStackSize() == 1 ? new Wearing() : new StandInItemMeta();
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The ignoreLevelRestriction flag is ignored here, so any level is stored, unlike Paper,
        // which stores nothing and returns false for a level outside the enchantment's range
        // unless the flag is set.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** A meta with nothing set, which an ItemStack does not keep. */
    public boolean isEmpty() {
        StandInItemMeta blank = this instanceof Skull ? new Skull() : this instanceof Wearing ? new Wearing() : new StandInItemMeta();
        return equals(blank);
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInItemMeta meta && getClass() == meta.getClass()
                && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore)
                && Objects.equals(customModelData, meta.customModelData) && unbreakable == meta.unbreakable
                && flags.equals(meta.flags) && enchants.equals(meta.enchants) && data.equals(meta.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, unbreakable, flags, enchants, data);
    }

    @Override
    public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", data=" + data + "}";
    }

    /** The meta of a player head. */
    public static final class Skull extends StandInItemMeta implements SkullMeta {

        private OfflinePlayer owner;

        @Override
        public OfflinePlayer getOwningPlayer() {
            return owner;
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public boolean equals(Object other) {
            return super.equals(other) && Objects.equals(owner, ((Skull) other).owner);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), owner);
        }
    }

    /** The meta of a tool, which takes damage. */
    public static final class Wearing extends StandInItemMeta implements Damageable {

        private int damage;

        @Override
        public void setDamage(int damage) {
            this.damage = damage;
        }

        @Override
        public boolean equals(Object other) {
            return super.equals(other) && damage == ((Wearing) other).damage;
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), damage);
        }
    }
}
