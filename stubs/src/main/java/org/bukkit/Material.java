// Stand-in for Paper's API (not the real server): the materials the plug-in, its menus and its runs use.
package org.bukkit;

import java.util.Locale;

/**
 * Only these materials exist here, whereas Bukkit has every block and item of the game.
 */
public enum Material {
    AIR(true, 64),
    STONE(true, 64),
    DIRT(true, 64),
    GRASS_BLOCK(true, 64),
    SAND(true, 64),
    FARMLAND(true, 64),
    SOUL_SAND(true, 64),
    END_PORTAL_FRAME(true, 64),
    CHEST(true, 64),
    TRAPPED_CHEST(true, 64),
    HOPPER(true, 64),
    ENDER_CHEST(true, 64),
    PISTON(true, 64),
    OAK_DOOR(true, 64),
    BARRIER(true, 64),
    PLAYER_HEAD(true, 64),
    GRAY_STAINED_GLASS_PANE(true, 64),
    WHEAT(true, 64),
    CARROTS(true, 64),
    POTATOES(true, 64),
    BEETROOTS(true, 64),
    NETHER_WART(true, 64),
    SUGAR_CANE(true, 64),
    WHEAT_SEEDS(false, 64),
    CARROT(false, 64),
    POTATO(false, 64),
    BEETROOT_SEEDS(false, 64),
    BEETROOT(false, 64),
    SUGAR(false, 64),
    COAL(false, 64),
    BONE_MEAL(false, 64),
    ENDER_EYE(false, 64),
    ARROW(false, 64),
    BOOK(false, 64),
    EXPERIENCE_BOTTLE(false, 64),
    NETHERITE_HOE(false, 1);

    private final boolean block;
    private final int maxStackSize;

    Material(boolean block, int maxStackSize) {
        this.block = block;
        this.maxStackSize = maxStackSize;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Accepts "minecraft:" keys and any case; null when no material has that name. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
