// Stand-in for Paper's API (not the real server): plug-ins and event dispatch; standin.StandInPluginManager
// keeps them.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
