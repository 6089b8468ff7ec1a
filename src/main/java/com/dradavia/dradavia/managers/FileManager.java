/*
 * Makes sure each bundled YAML file exists in the plugin data folder, then parses them into a
 * cache keyed by relative path. initialize copies any missing defaults and then calls reloadAll.
 * getConfig serves from the cache, loading on first use any path outside the fixed list. save
 * writes the cached object for a path back to its file.
 */
package com.dradavia.dradavia.managers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class FileManager {

    private final JavaPlugin plugin;
    private final Map<String, YamlConfiguration> cachedConfigs = new HashMap<>();

    public FileManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        saveDefault("config.yml");
        saveDefault("database.yml");
        saveDefault("hooks.yml");
        saveDefault("messages.yml");
        saveDefault("menus/main-gui.yml");
        saveDefault("menus/trusted-gui.yml");
        saveDefault("menus/upgrade-gui.yml");
        saveDefault("menus/seed-gui.yml");
        reloadAll();
    }

    public void reloadAll() {
        // Clearing drops every cached entry, including ones getConfig loaded lazily. Those are
        // read again from disk on their next request.
        cachedConfigs.clear();
        load("config.yml");
        load("database.yml");
        load("hooks.yml");
        load("messages.yml");
        load("menus/main-gui.yml");
        load("menus/trusted-gui.yml");
        load("menus/upgrade-gui.yml");
        load("menus/seed-gui.yml");
    }

    public YamlConfiguration getConfig(String path) {
        return cachedConfigs.computeIfAbsent(path, this::load);
    }

    private YamlConfiguration load(String path) {
        File file = new File(plugin.getDataFolder(), path);
        return YamlConfiguration.loadConfiguration(file);
    }

    private void saveDefault(String path) {
        File file = new File(plugin.getDataFolder(), path);
        // An existing file is left alone, so a server owner's edits are never overwritten by the
        // bundled default.
        if (file.exists()) {
            return;
        }

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Creates folders such as menus/ before the resource is copied into them.
            parent.mkdirs();
        }

        // false tells saveResource not to replace an existing file.
        plugin.saveResource(path, false);
    }

    public void save(String path) {
        File file = new File(plugin.getDataFolder(), path);
        try {
            // If the path is not cached yet, getConfig first loads it from disk, so the save
            // writes back what the file already held.
            getConfig(path).save(file);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save config " + path, exception);
        }
    }
}
