package com.dradavia.dradavia;

import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.util.ItemFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * The host for a test class: one stand-in server and one DradaVia enabled from plugin.yml. Surefire
 * runs every test class in its own JVM, so each class gets a fresh host.
 */
public final class StandInHost {

    /**
     * Static per JVM, so one server and world serve the whole test class.
     */
    public static final StandInServer SERVER = new StandInServer();
    public static final World WORLD = SERVER.createWorld("world");
    public static final File PLUGINS;

    static {
        try {
            // A fresh temp directory per JVM keeps one class's settings files away from another's.
            PLUGINS = Files.createTempDirectory("dradavia-plugins").toFile();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static DradaViaPlugin plugin;

    private StandInHost() {
    }

    /** Loads DradaVia on its first call and enables it. */
    public static DradaViaPlugin enable() throws IOException {
        // Loaded only once. Later calls re-enable the same instance after disable(), which the
        // restart tests rely on.
        if (plugin == null) {
            plugin = (DradaViaPlugin) SERVER.loadPlugin(StandInHost.class.getClassLoader(), PLUGINS);
        }
        SERVER.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public static void disable() {
        SERVER.getPluginManager().disablePlugin(plugin);
    }

    public static File dataFile(String path) {
        // The plug-in's data folder is PLUGINS/DradaVia.
        return new File(new File(PLUGINS, "DradaVia"), path);
    }

    /** Writes the packed default of a settings file with one value changed, before the plug-in reads it. */
    public static void configure(String file, String path, Object value) throws IOException {
        YamlConfiguration config = new YamlConfiguration();
        File target = dataFile(file);
        // An existing file is edited in place, so earlier configure calls on the same file keep
        // their values, such as Type and Prefix.
        if (target.exists()) {
            config = YamlConfiguration.loadConfiguration(target);
        } else {
            // Otherwise it starts from the packaged resource of the same name. A file with no
            // packaged resource fails here.
            try (InputStream in = StandInHost.class.getClassLoader().getResourceAsStream(file)) {
                config.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        config.set(path, value);
        config.save(target);
    }

    public static Block block(int x, int y, int z) {
        return WORLD.getBlockAt(x, y, z);
    }

    /** The player places a farm block item at the spot and gets the farm made there, or null. */
    public static FarmBlockData placeFarm(StandInPlayer player, int x, int y, int z) {
        player.getInventory().setItemInMainHand(ItemFactory.createFarmBlockItem(plugin, 1));
        player.placeBlock(block(x, y, z));
        // Null when the placement was refused.
        return plugin.getFarmBlockManager().getFarm(block(x, y, z).getLocation());
    }

    /** Sets a crop block on the soil it needs, at the given age. */
    public static Block crop(int x, int y, int z, Material soil, Material crop, int age) {
        block(x, y - 1, z).setType(soil);
        Block block = block(x, y, z);
        block.setType(crop);
        // The age is reached by that many bone meal applications.
        for (int i = 0; i < age; i++) {
            block.applyBoneMeal(org.bukkit.block.BlockFace.UP);
        }
        return block;
    }

    public static String lastMessage(StandInPlayer player) {
        List<String> messages = player.getMessages();
        // Null for a player with no messages.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The configured message as the plug-in sends it. */
    public static String message(String key) {
        // Needs enable() to have run first, because plugin is only set there.
        return plugin.message(key);
    }
}
