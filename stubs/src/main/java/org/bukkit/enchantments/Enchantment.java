// Stand-in for Paper's API (not the real server): the enchantments a menu file may name.
package org.bukkit.enchantments;

import java.util.List;

public final class Enchantment {

    public static final Enchantment LURE = new Enchantment("LURE");
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");

    /**
     * Only two exist here, unlike Paper's full set.
     */
    private static final List<Enchantment> VALUES = List.of(LURE, UNBREAKING);

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    /** Null when no enchantment has that name. */
    public static Enchantment getByName(String name) {
        return VALUES.stream().filter(enchantment -> enchantment.name.equals(name)).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return name;
    }
}
