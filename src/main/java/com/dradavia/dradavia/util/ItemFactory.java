/*
 * Builds and recognises the plugin's two special items, the farm block and its fuel, and stores a
 * farm's state inside a farm block item so the state can be restored from it. Items are identified
 * by marker bytes and their state is kept under NamespacedKeys in the item's persistent data
 * container, so initialize must run before any method that reads or writes those keys.
 * createFarmBlockItem(plugin, farm) writes the farm's state and readFarmBlockState reads it back
 * into a FarmBlockItemState, falling back to defaults for anything missing or unreadable. Item
 * material, name, lore and model data come from the farm-block-item and fuel-item settings
 * sections.
 */
package com.dradavia.dradavia.util;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.models.FarmType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ItemFactory {

    /**
     * Null until initialize assigns them; the first two mark an item as farm block or fuel, and
     * the rest hold the farm state written by createFarmBlockItem(plugin, farm).
     */
    private static NamespacedKey farmBlockKey;
    private static NamespacedKey fuelKey;
    private static NamespacedKey farmTypeKey;
    private static NamespacedKey fuelSecondsKey;
    private static NamespacedKey areaLevelKey;
    private static NamespacedKey speedLevelKey;
    private static NamespacedKey bonemealLevelKey;
    private static NamespacedKey seedStorageKey;
    private static NamespacedKey vContainerOutputKey;
    private static NamespacedKey vContainerOutputOwnerKey;

    private ItemFactory() {
    }

    public static void initialize(DradaViaPlugin plugin) {
        farmBlockKey = new NamespacedKey(plugin, "farm_block_item");
        fuelKey = new NamespacedKey(plugin, "fuel_item");
        farmTypeKey = new NamespacedKey(plugin, "farm_block_state_type");
        fuelSecondsKey = new NamespacedKey(plugin, "farm_block_state_fuel");
        areaLevelKey = new NamespacedKey(plugin, "farm_block_state_area");
        speedLevelKey = new NamespacedKey(plugin, "farm_block_state_speed");
        bonemealLevelKey = new NamespacedKey(plugin, "farm_block_state_bonemeal");
        seedStorageKey = new NamespacedKey(plugin, "farm_block_state_seeds");
        vContainerOutputKey = new NamespacedKey(plugin, "farm_block_state_vcontainer_output");
        vContainerOutputOwnerKey = new NamespacedKey(plugin, "farm_block_state_vcontainer_owner");
    }

    public static ItemStack createFarmBlockItem(DradaViaPlugin plugin, int amount) {
        ConfigurationSection section = plugin.getSettingsConfig().getConfigurationSection("farm-block-item");
        ItemStack stack = createConfiguredItem(plugin, section, amount, Material.END_PORTAL_FRAME, "DradaVia");
        ItemMeta meta = stack.getItemMeta();
        // isFarmBlockItem checks only that this marker is present, never its value.
        meta.getPersistentDataContainer().set(farmBlockKey, PersistentDataType.BYTE, (byte) 1);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Starts from one plain farm block item and adds the farm's type, fuel, three upgrade levels,
     * seed storage and output flag; the owner key is written only when an owner is set, and
     * readFarmBlockState treats its absence as no owner.
     */
    public static ItemStack createFarmBlockItem(DradaViaPlugin plugin, FarmBlockData farm) {
        ItemStack stack = createFarmBlockItem(plugin, 1);
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(farmTypeKey, PersistentDataType.STRING, farm.getFarmType().name());
        meta.getPersistentDataContainer().set(fuelSecondsKey, PersistentDataType.LONG, farm.getFuelSeconds());
        meta.getPersistentDataContainer().set(areaLevelKey, PersistentDataType.INTEGER, farm.getAreaUpgradeLevel());
        meta.getPersistentDataContainer().set(speedLevelKey, PersistentDataType.INTEGER, farm.getSpeedUpgradeLevel());
        meta.getPersistentDataContainer().set(bonemealLevelKey, PersistentDataType.INTEGER, farm.getBonemealUpgradeLevel());
        meta.getPersistentDataContainer().set(seedStorageKey, PersistentDataType.STRING, serializeSeedStorage(farm.getSeedStorage()));
        meta.getPersistentDataContainer().set(vContainerOutputKey, PersistentDataType.BYTE, farm.isUsingVContainerOutput() ? (byte) 1 : (byte) 0);
        if (farm.getVContainerOutputOwner() != null) {
            meta.getPersistentDataContainer().set(vContainerOutputOwnerKey, PersistentDataType.STRING, farm.getVContainerOutputOwner().toString());
        }
        stack.setItemMeta(meta);
        return stack;
    }

    public static ItemStack createFuelItem(DradaViaPlugin plugin, int amount) {
        ConfigurationSection section = plugin.getSettingsConfig().getConfigurationSection("fuel-item");
        ItemStack stack = createConfiguredItem(plugin, section, amount, Material.COAL, "Üzemanyag");
        ItemMeta meta = stack.getItemMeta();
        // The fuel marker under fuelKey is what isFuelItem checks for.
        meta.getPersistentDataContainer().set(fuelKey, PersistentDataType.BYTE, (byte) 1);
        stack.setItemMeta(meta);
        return stack;
    }

    public static boolean isFarmBlockItem(DradaViaPlugin plugin, ItemStack stack) {
        ConfigurationSection section = plugin.getSettingsConfig().getConfigurationSection("farm-block-item");
        // Requires both the configured material and the marker, so an item whose material no
        // longer matches the setting, or a plain item of the right material, is rejected;
        // matchMaterial returns null for an unknown name, and then no stack matches.
        Material material = Material.matchMaterial(section != null ? section.getString("material", "END_PORTAL_FRAME") : "END_PORTAL_FRAME");
        return stack != null
                && stack.getType() == material
                && stack.hasItemMeta()
                && stack.getItemMeta().getPersistentDataContainer().has(farmBlockKey, PersistentDataType.BYTE);
    }

    public static boolean isFuelItem(DradaViaPlugin plugin, ItemStack stack) {
        ConfigurationSection section = plugin.getSettingsConfig().getConfigurationSection("fuel-item");
        // Same two checks as isFarmBlockItem, against the fuel-item material and the fuelKey
        // marker.
        Material material = Material.matchMaterial(section != null ? section.getString("material", "COAL") : "COAL");
        return stack != null
                && stack.getType() == material
                && stack.hasItemMeta()
                && stack.getItemMeta().getPersistentDataContainer().has(fuelKey, PersistentDataType.BYTE);
    }

    /**
     * Empties every slot holding a fuel item and returns how many items were removed, so stacks of
     * 16 and 5 give 21; other items stay in place.
     */
    public static int consumeFuelFromInventory(DradaViaPlugin plugin, Inventory inventory) {
        int consumed = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (isFuelItem(plugin, stack)) {
                consumed += stack.getAmount();
                inventory.setItem(slot, null);
            }
        }
        return consumed;
    }

    public static ItemStack createVirtualTool() {
        return new ItemStack(Material.NETHERITE_HOE);
    }

    public static FarmBlockItemState readFarmBlockState(ItemStack stack) {
        // No meta gives the same defaults as FarmBlockItemState.empty(), and so does a marked item
        // with no stored state, such as one from createFarmBlockItem(plugin, amount).
        if (stack == null || !stack.hasItemMeta()) {
            return FarmBlockItemState.empty();
        }

        ItemMeta meta = stack.getItemMeta();
        String farmTypeName = meta.getPersistentDataContainer().get(farmTypeKey, PersistentDataType.STRING);
        Long fuelSeconds = meta.getPersistentDataContainer().get(fuelSecondsKey, PersistentDataType.LONG);
        Integer areaLevel = meta.getPersistentDataContainer().get(areaLevelKey, PersistentDataType.INTEGER);
        Integer speedLevel = meta.getPersistentDataContainer().get(speedLevelKey, PersistentDataType.INTEGER);
        Integer bonemealLevel = meta.getPersistentDataContainer().get(bonemealLevelKey, PersistentDataType.INTEGER);
        String seedStorage = meta.getPersistentDataContainer().get(seedStorageKey, PersistentDataType.STRING);
        Byte vContainerOutput = meta.getPersistentDataContainer().get(vContainerOutputKey, PersistentDataType.BYTE);
        String vContainerOwnerRaw = meta.getPersistentDataContainer().get(vContainerOutputOwnerKey, PersistentDataType.STRING);

        // An absent or unknown type name falls back to WHEAT instead of failing.
        FarmType farmType = FarmType.WHEAT;
        if (farmTypeName != null) {
            try {
                farmType = FarmType.valueOf(farmTypeName);
            } catch (IllegalArgumentException ignored) {
            }
        }

        UUID vContainerOwner = null;
        // A blank or malformed owner string reads as no owner.
        if (vContainerOwnerRaw != null && !vContainerOwnerRaw.isBlank()) {
            try {
                vContainerOwner = UUID.fromString(vContainerOwnerRaw);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Stored numbers are floored at 0, and the output flag is true only for the byte 1.
        return new FarmBlockItemState(
                farmType,
                fuelSeconds != null ? Math.max(0L, fuelSeconds) : 0L,
                areaLevel != null ? Math.max(0, areaLevel) : 0,
                speedLevel != null ? Math.max(0, speedLevel) : 0,
                bonemealLevel != null ? Math.max(0, bonemealLevel) : 0,
                vContainerOutput != null && vContainerOutput == 1,
                vContainerOwner,
                deserializeSeedStorage(seedStorage)
        );
    }

    /**
     * An unknown material name falls back to the given default material, and a missing section
     * gives the default name with no lore or model data; custom model data is applied only when
     * above 0, and lore is always set, possibly to an empty list.
     */
    private static ItemStack createConfiguredItem(DradaViaPlugin plugin, ConfigurationSection section, int amount, Material fallback, String fallbackName) {
        Material material = fallback;
        if (section != null) {
            material = Material.matchMaterial(section.getString("material", fallback.name()));
            if (material == null) {
                material = fallback;
            }
        }

        ItemStack stack = new ItemStack(material, amount);
        ItemMeta meta = stack.getItemMeta();
        String name = section != null ? section.getString("name", fallbackName) : fallbackName;
        // Name and lore lines go through applyItemPlaceholders before MessageUtility turns them
        // into components.
        meta.displayName(MessageUtility.asComponent(applyItemPlaceholders(plugin, name)));

        if (section != null && section.contains("custom-model-data")) {
            int customModelData = section.getInt("custom-model-data", 0);
            if (customModelData > 0) {
                meta.setCustomModelData(customModelData);
            }
        }

        List<Component> lore = new ArrayList<>();
        if (section != null) {
            for (String line : section.getStringList("lore")) {
                lore.add(MessageUtility.asComponent(applyItemPlaceholders(plugin, line)));
            }
        }
        meta.lore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    private static String applyItemPlaceholders(DradaViaPlugin plugin, String input) {
        if (plugin == null || input == null) {
            return input;
        }

        // {runtime} becomes the formatted fuel time per item, 300 seconds when the setting is
        // absent.
        long runtimeSeconds = plugin.getSettingsConfig().getLong("fuel-item.runtime-seconds-per-item", 300L);
        return input.replace("{runtime}", TimeFormatUtil.formatDuration(plugin, runtimeSeconds));
    }

    /**
     * Produces "MATERIAL=amount" pairs joined by semicolons, e.g. "WHEAT_SEEDS=12;CARROT=3",
     * dropping null or non-positive amounts; an empty map gives "", and the order follows the
     * map's iteration.
     */
    private static String serializeSeedStorage(Map<Material, Integer> values) {
        return values.entrySet().stream()
                .filter(entry -> entry.getValue() != null && entry.getValue() > 0)
                .map(entry -> entry.getKey().name() + "=" + entry.getValue())
                .reduce((left, right) -> left + ";" + right)
                .orElse("");
    }

    private static Map<Material, Integer> deserializeSeedStorage(String raw) {
        Map<Material, Integer> map = new EnumMap<>(Material.class);
        if (raw == null || raw.isBlank()) {
            return map;
        }

        // Parts without exactly one "=" are skipped, an unknown material or non-integer amount is
        // skipped by the shared IllegalArgumentException catch, which also covers
        // NumberFormatException, and a repeated material keeps the later amount.
        for (String part : raw.split(";")) {
            String[] split = part.split("=");
            if (split.length != 2) {
                continue;
            }
            try {
                Material material = Material.valueOf(split[0]);
                int amount = Integer.parseInt(split[1]);
                if (amount > 0) {
                    map.put(material, amount);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return map;
    }

    /**
     * Farm block state as read from an item, with seedStorage mapping each seed material to its
     * stored count.
     */
    public record FarmBlockItemState(
            FarmType farmType,
            long fuelSeconds,
            int areaLevel,
            int speedLevel,
            int bonemealLevel,
            boolean useVContainerOutput,
            UUID vContainerOutputOwner,
            Map<Material, Integer> seedStorage
    ) {
        /**
         * Matches the defaults readFarmBlockState uses for missing data.
         */
        public static FarmBlockItemState empty() {
            return new FarmBlockItemState(FarmType.WHEAT, 0L, 0, 0, 0, false, null, new EnumMap<>(Material.class));
        }
    }
}
