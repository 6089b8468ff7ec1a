/*
 * Immutable state carried by a farm block item: its farm type, fuel, three upgrade levels, an
 * optional vContainer output owner that may be null, and stored seeds. The constructor checks
 * every value, so any instance that exists is valid.
 */
package com.dradavia.dradavia.api;

import com.dradavia.dradavia.models.FarmType;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;

public record FarmItemState(
        FarmType farmType,
        long fuelSeconds,
        int areaLevel,
        int speedLevel,
        int bonemealLevel,
        UUID vContainerOutputOwner,
        Map<Material, Integer> seeds
) {
    public FarmItemState {
        Objects.requireNonNull(farmType, "farmType");
        // Zero is allowed, so a fresh item with no fuel and level 0 passes.
        if (fuelSeconds < 0L || areaLevel < 0 || speedLevel < 0 || bonemealLevel < 0) {
            throw new IllegalArgumentException("Fuel and upgrade levels cannot be negative");
        }
        // The seeds are copied into an immutable map before they are checked, so the record holds
        // exactly the validated copy.
        seeds = Map.copyOf(seeds);
        seeds.forEach((material, amount) -> {
            boolean supported = Arrays.stream(FarmType.values())
                    .anyMatch(type -> type.getSeedMaterial() == material);
            // A seed must be the seed material of some FarmType and its amount at least 1, so an
            // entry with amount 0 is rejected.
            if (!supported || amount <= 0) {
                throw new IllegalArgumentException("Invalid seed entry: " + material + "=" + amount);
            }
        });
    }

    /**
     * A wheat farm with no fuel, every level at 0, no output owner and no seeds.
     */
    public static FarmItemState empty() {
        return new FarmItemState(FarmType.WHEAT, 0L, 0, 0, 0, null, Map.of());
    }
}
