package com.dradavia.dradavia.managers;

import org.bukkit.entity.Player;

public final class PlacementLimitManager {

    private static final int MAX_LIMIT = 100;

    /**
     * The highest n from 1 to 100 with the permission dradavia.limit.n, so a player holding
     * limit.2 and limit.5 gets 5; without any of them the limit is 1.
     */
    public int getPlacementLimit(Player player) {
        // Counting down stops at the first granted permission; numbers above 100 are never
        // checked, and a player with none costs 100 checks.
        for (int limit = MAX_LIMIT; limit >= 1; limit--) {
            if (player.hasPermission("dradavia.limit." + limit)) {
                return limit;
            }
        }
        return 1;
    }
}
