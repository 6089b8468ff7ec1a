package com.dradavia.dradavia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * One key per block, e.g. "worldUuid:10:64:-3"; any position inside the same block gives the
     * same key.
     */
    public static String toBlockKey(Location location) {
        // The world UUID keeps keys from different worlds apart; the location must have a world.
        return location.getWorld().getUID() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }

    /**
     * Each location is written as "worldUuid,x,y,z" with block coordinates, joined with ';'; an
     * empty list gives "".
     */
    public static String serializeLocations(List<Location> locations) {
        // Fractions are dropped, so deserializing gives the block's corner, not the original
        // point.
        return locations.stream()
                .map(location -> location.getWorld().getUID() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ())
                .collect(Collectors.joining(";"));
    }

    /**
     * Blank or malformed entries and entries whose world is not loaded are skipped, so one bad
     * entry does not fail the whole farm.
     */
    public static List<Location> deserializeLocations(String raw) {
        List<Location> locations = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return locations;
        }
        for (String entry : raw.split(";")) {
            if (entry.isBlank()) {
                continue;
            }
            // A world UUID holds no commas, so a valid entry splits into exactly four parts.
            String[] parts = entry.split(",");
            if (parts.length != 4) {
                continue;
            }
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed id, which the
                // catch below skips.
                World world = Bukkit.getWorld(UUID.fromString(parts[0]));
                if (world == null) {
                    continue;
                }
                // Restored locations have whole block coordinates and yaw and pitch 0.
                locations.add(new Location(
                        world,
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3])
                ));
            } catch (IllegalArgumentException ignored) {
                // Skip invalid entries; NumberFormatException is an IllegalArgumentException
            }
        }
        return locations;
    }
}
