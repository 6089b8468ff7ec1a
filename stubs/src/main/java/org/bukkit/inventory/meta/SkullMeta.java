// Stand-in for Paper's API (not the real server): the meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);
}
