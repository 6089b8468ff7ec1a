// Stand-in for the Paper server (not the real server): worlds, players, plug-ins, commands, services
// and a tick clock, all in memory. The thread that makes it is the primary thread. A run drives it:
// createWorld, join, loadPlugin, tick, and the players' client actions.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer implements Server {

    private final Logger logger = Logger.getLogger("Server");
    private final Thread primaryThread = Thread.currentThread();
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Console console = new Console();

    public StandInServer() {
        Bukkit.setServer(this);
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** A player joins the first world; the same player object comes back on a later join. */
    public StandInPlayer join(String name) {
        StandInPlayer player = players.values().stream().filter(known -> known.getName().equals(name)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, name, new Location(worlds.values().iterator().next(), 0.5, 64, 0.5)));
        players.put(player.getUniqueId(), player);
        player.setOnline(true);
        return player;
    }

    public void quit(StandInPlayer player) {
        player.closeInventory();
        player.setOnline(false);
    }

    /** Advances the clock by that many ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Loads the plug-in that the class loader's plugin.yml declares, with its data folder in the plug-ins folder. */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws IOException {
        URL url = loader instanceof URLClassLoader jar ? jar.findResource("plugin.yml") : loader.getResource("plugin.yml");
        if (url == null) {
            throw new IOException("No plugin.yml");
        }
        try (InputStream in = url.openStream()) {
            return loadPlugin(StandInPluginMeta.read(in), loader, pluginsFolder);
        }
    }

    /** Makes the main class, registers the declared commands and runs onLoad; enabling is a separate step. */
    public JavaPlugin loadPlugin(StandInPluginMeta meta, ClassLoader loader, File pluginsFolder) {
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Cannot load " + meta.getMainClass(), exception);
        }
        plugin.init(this, meta, new File(pluginsFolder, meta.getName()));
        meta.commands().forEach((name, section) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (section != null) {
                command.setPermission(section.getString("permission"));
                command.setUsage(section.getString("usage"));
            }
            commands.put(name.toLowerCase(Locale.ROOT), command);
        });
        pluginManager.add(plugin);
        plugin.onLoad();
        return plugin;
    }

    /** Loads and enables one of the stand-in plug-ins under the name the real one has. */
    public <T extends JavaPlugin> T enableStandIn(Class<T> main, String name, File pluginsFolder, String... commandNames) {
        Map<String, ConfigurationSection> declared = new LinkedHashMap<>();
        for (String command : commandNames) {
            declared.put(command, null);
        }
        T plugin = main.cast(loadPlugin(new StandInPluginMeta(name, "1.0", main.getName(), declared), main.getClassLoader(), pluginsFolder));
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** The suggestions for the last argument of a command line. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public String getBukkitVersion() {
        // Fixed in this stub; the real server reports the version of the build it runs.
        return "1.21.4-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public World getWorld(UUID uid) {
        return worlds.values().stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player the server never saw has no name. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        OfflinePlayer known = players.get(id);
        return known != null ? known : new Unknown(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Console getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** False when no plug-in declares the command. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            // The real server sends the sender its unknown-command message before returning false;
            // this stub only returns false.
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public int getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(InventoryType.CHEST, size, owner, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(type, owner, title);
    }

    /** The console: every permission, and what it is sent goes to standard output without colour codes. */
    public static final class Console implements ConsoleCommandSender {

        private final List<String> messages = new ArrayList<>();

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println(message.replaceAll("§.", ""));
        }

        public List<String> getMessages() {
            return messages;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    }

    private record Unknown(UUID getUniqueId) implements OfflinePlayer {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public boolean isOnline() {
            return false;
        }
    }
}
