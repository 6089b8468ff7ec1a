/*
 * Builds menu item stacks from a configuration section, and reads the slot and action keys that go
 * with them. createItem sets the material and amount first. It then edits one item meta and writes
 * it back once at the end. The display name and each lore line pass through the caller's
 * placeholder resolver before they are turned into components. Unknown materials, item flags and
 * enchantment names, and malformed enchantment entries, are skipped or replaced with defaults
 * instead of failing.
 */
package com.dradavia.dradavia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public final class MenuItemUtil {

    private MenuItemUtil() {
    }

    public static ItemStack createItem(ConfigurationSection section, Function<String, String> placeholderResolver) {
        // An unknown or misspelled material name yields null here and falls back to stone, so a
        // typo still produces an item.
        Material material = Material.matchMaterial(section.getString("material", "STONE"));
        if (material == null) {
            material = Material.STONE;
        }

        // Zero or negative amounts are raised to one, so amount -3 gives a stack of 1.
        int amount = Math.max(1, section.getInt("amount", 1));
        ItemStack itemStack = new ItemStack(material, amount);
        ItemMeta meta = itemStack.getItemMeta();
        // A material without item meta, such as air, takes no name, lore or other settings.
        if (meta == null) {
            return itemStack;
        }
        // Damage applies only when the key is present and the meta supports durability, and
        // negative values clamp to 0.
        if (section.contains("damage") && meta instanceof Damageable damageable) {
            damageable.setDamage(Math.max(0, section.getInt("damage", 0)));
        }

        // display_name wins over name, and when neither is set the empty default leaves the item's
        // own name untouched.
        String displayName = section.getString("display_name", section.getString("name", ""));
        if (!displayName.isEmpty()) {
            meta.displayName(deserialize(placeholderResolver.apply(displayName)));
        }

        if (section.contains("model_data")) {
            int modelData = section.getInt("model_data", 0);
            // Zero or negative model data is treated as unset.
            if (modelData > 0) {
                meta.setCustomModelData(modelData);
            }
        }

        if (section.getBoolean("unbreakable", false)) {
            meta.setUnbreakable(true);
        }

        List<Component> lore = new ArrayList<>();
        for (String line : section.getStringList("lore")) {
            lore.add(deserialize(placeholderResolver.apply(line)));
        }
        if (!lore.isEmpty()) {
            meta.lore(lore);
        }

        for (String flag : section.getStringList("item_flags")) {
            try {
                meta.addItemFlags(ItemFlag.valueOf(flag.toUpperCase()));
            } catch (IllegalArgumentException ignored) {
            }
        }

        for (String entry : section.getStringList("enchantments")) {
            // Entries take the form NAME;LEVEL, so sharpness;5 splits into [sharpness, 5], and
            // anything without exactly one semicolon is skipped.
            String[] parts = entry.split(";");
            if (parts.length != 2) {
                continue;
            }

            Enchantment enchantment = Enchantment.getByName(parts[0].toUpperCase());
            if (enchantment == null) {
                continue;
            }

            try {
                // The true flag lets levels above the enchantment's normal maximum through, and a
                // non-numeric level drops only this entry.
                meta.addEnchant(enchantment, Integer.parseInt(parts[1]), true);
            } catch (NumberFormatException ignored) {
            }
        }

        // getItemMeta hands back a copy, so without this write-back none of the settings reach the
        // stack.
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static int getSlot(ConfigurationSection section, int fallback) {
        // A null section, or a section without a slot key, gives the fallback.
        return section != null ? section.getInt("slot", fallback) : fallback;
    }

    public static String getAction(ConfigurationSection section) {
        // Surrounding whitespace is trimmed, and a missing section or key gives an empty string.
        return section != null ? section.getString("action", "").trim() : "";
    }

    private static Component deserialize(String input) {
        return MessageUtility.asComponent(input);
    }

}
