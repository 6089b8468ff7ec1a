// Stand-in for Paper's API (not the real server): a plug-in as the server sees it.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    String getName();

    PluginMeta getPluginMeta();

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
