// Stand-in for Paper's API (not the real server): a player the server knows, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    /** Null when the server never saw this player. */
    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
