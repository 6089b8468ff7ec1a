/*
 * Lists the supported crops, each pairing the block material that grows, the seed item planted,
 * the item harvested and a display name. The two predicates compare seed and harvest material and
 * are exact complements, and next cycles through the constants in declaration order, wrapping at
 * the end.
 */
package com.dradavia.dradavia.models;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public enum FarmType {
    WHEAT(Material.WHEAT, Material.WHEAT_SEEDS, Material.WHEAT, "Búza"),
    CARROT(Material.CARROTS, Material.CARROT, Material.CARROT, "Répa"),
    POTATO(Material.POTATOES, Material.POTATO, Material.POTATO, "Krumpli"),
    BEETROOT(Material.BEETROOTS, Material.BEETROOT_SEEDS, Material.BEETROOT, "Cékla"),
    SUGAR_CANE(Material.SUGAR_CANE, Material.SUGAR_CANE, Material.SUGAR_CANE, "Cukornád"),
    NETHER_WART(Material.NETHER_WART, Material.NETHER_WART, Material.NETHER_WART, "Nether wart");

    /**
     * Cached once so next does not build a fresh values() array on each call.
     */
    private static final List<FarmType> VALUES = Arrays.asList(values());

    private final Material cropMaterial;
    private final Material seedMaterial;
    private final Material outcomeMaterial;
    private final String displayName;

    FarmType(Material cropMaterial, Material seedMaterial, Material outcomeMaterial, String displayName) {
        this.cropMaterial = cropMaterial;
        this.seedMaterial = seedMaterial;
        this.outcomeMaterial = outcomeMaterial;
        this.displayName = displayName;
    }

    public Material getCropMaterial() {
        return cropMaterial;
    }

    public Material getSeedMaterial() {
        return seedMaterial;
    }

    public Material getOutcomeMaterial() {
        return outcomeMaterial;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * True for WHEAT and BEETROOT, whose seed item differs from the harvested item.
     */
    public boolean storesHarvestSeedsInternally() {
        return seedMaterial != outcomeMaterial;
    }

    /**
     * True for CARROT, POTATO, SUGAR_CANE and NETHER_WART, where the harvested item is also the
     * seed.
     */
    public boolean replantsFromOwnHarvest() {
        return seedMaterial == outcomeMaterial;
    }

    /**
     * Wraps around: NETHER_WART is followed by WHEAT.
     */
    public FarmType next() {
        int index = VALUES.indexOf(this);
        return VALUES.get((index + 1) % VALUES.size());
    }
}
