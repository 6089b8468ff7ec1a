// Stand-in for Paper's API (not the real server): a player; standin.StandInPlayer is the one the
// stand-in server makes.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    int getLevel();

    void setLevel(int level);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();

    boolean performCommand(String command);
}
