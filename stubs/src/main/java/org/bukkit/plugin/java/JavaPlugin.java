// Stand-in for Paper's API (not the real server): the base class of a plug-in. The stand-in server
// calls init before onLoad, in place of Paper's plug-in class loader.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    public final void init(Server server, PluginMeta meta, File dataFolder) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = new Logger(meta.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage("[" + meta.getName() + "] " + record.getMessage());
                super.log(record);
            }
        };
        this.logger.setParent(server.getLogger());
    }

    @Override
    public final String getName() {
        return meta.getName();
    }

    @Override
    public final PluginMeta getPluginMeta() {
        return meta;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Runs onEnable or onDisable when the state changes; isEnabled is already false in onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    /** Null unless plugin.yml declares the command for this plug-in. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** A file packed with the plug-in, or null. */
    public InputStream getResource(String filename) {
        try {
            // A plug-in jar's own files come first, ahead of the host's class path.
            ClassLoader loader = getClass().getClassLoader();
            URL url = loader instanceof URLClassLoader jar ? jar.findResource(filename) : loader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException exception) {
            return null;
        }
    }

    /** Copies a packed file into the data folder; an existing file is kept unless replace is set. */
    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getParentFile().toPath());
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException exception) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + exception);
        }
    }

    /**
     * The plug-in that a class belongs to: loaded by the same class loader, preferring the one
     * whose main class's package holds the class.
     */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        // Paper binds each class to its own plug-in's class loader and throws for any other; here
        // every plug-in sharing the loader is a candidate, told apart by package.
        JavaPlugin[] candidates = Arrays.stream(Bukkit.getPluginManager().getPlugins())
                .filter(plugin -> plugin instanceof JavaPlugin && plugin.getClass().getClassLoader() == clazz.getClassLoader())
                .toArray(JavaPlugin[]::new);
        return Arrays.stream(candidates)
                .filter(plugin -> clazz.getName().startsWith(plugin.getClass().getPackageName() + "."))
                .findFirst()
                .or(() -> Arrays.stream(candidates).findFirst())
                .orElseThrow(() -> new IllegalArgumentException(clazz + " is not provided by a plug-in"));
    }
}
