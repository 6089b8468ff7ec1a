// Stand-in for Paper's API (not the real server): the server interface; standin.StandInServer runs it.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getBukkitVersion();

    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    List<World> getWorlds();

    World getWorld(UUID uid);

    World getWorld(String name);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer getOfflinePlayerIfCached(String name);

    Collection<? extends Player> getOnlinePlayers();

    ConsoleCommandSender getConsoleSender();

    PluginCommand getPluginCommand(String name);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    boolean isPrimaryThread();

    int getCurrentTick();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);
}
