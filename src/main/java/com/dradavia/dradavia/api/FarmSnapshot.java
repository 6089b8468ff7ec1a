/*
 * Immutable read-only view of one farm as the API returns it. Its collections are copied on
 * creation, and itemState turns it back into the state a farm block item carries.
 */
package com.dradavia.dradavia.api;

import com.dradavia.dradavia.models.FarmBlockStatus;
import com.dradavia.dradavia.models.FarmType;
import com.dradavia.dradavia.models.LevelStats;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;

public record FarmSnapshot(
        BlockPosition position,
        UUID owner,
        FarmType farmType,
        int areaLevel,
        int speedLevel,
        int bonemealLevel,
        long fuelSeconds,
        Map<Material, Integer> seeds,
        List<BlockPosition> outputStorages,
        Set<UUID> addedPlayers,
        UUID vContainerOutputOwner,
        FarmBlockStatus status,
        LevelStats stats
) {
    /**
     * Position, owner, type, status and stats must be non-null; vContainerOutputOwner may be null.
     */
    public FarmSnapshot {
        Objects.requireNonNull(position, "position");
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(farmType, "farmType");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(stats, "stats");
        seeds = Map.copyOf(seeds);
        outputStorages = List.copyOf(outputStorages);
        addedPlayers = Set.copyOf(addedPlayers);
    }

    /**
     * The vContainer output counts as one extra storage, e.g. 2 linked blocks plus an output owner
     * give 3.
     */
    public int outputStorageCount() {
        return outputStorages.size() + (vContainerOutputOwner != null ? 1 : 0);
    }

    public int upgradeLevel(UpgradeType type) {
        return switch (type) {
            case AREA -> areaLevel;
            case SPEED -> speedLevel;
            case BONEMEAL -> bonemealLevel;
        };
    }

    /**
     * Goes through the FarmItemState constructor, which throws if fuel or a level is negative or a
     * seed is unsupported.
     */
    public FarmItemState itemState() {
        return new FarmItemState(farmType, fuelSeconds, areaLevel, speedLevel, bonemealLevel, vContainerOutputOwner, seeds);
    }
}
