/*
 * Runs the plugin's lifecycle on the Bukkit server. onEnable loads config files, checks the
 * PlaceholderAPI requirement, connects the database, builds the managers and menus, registers
 * commands and listeners, loads stored farms, starts autosave, holograms and the farm worker, and
 * finally publishes the API as a service. onDisable tears these down, null-checking each field
 * because a refused start leaves later fields unset. reloadPlugin reloads configs and reconnects
 * the database around a synchronous flush of unsaved farms. Other classes reach the shared
 * managers through the getters, and use the message and permission helpers for text and access
 * checks.
 */
package com.dradavia.dradavia;

import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.api.internal.DefaultDradaViaAPI;
import com.dradavia.dradavia.database.DatabaseManager;
import com.dradavia.dradavia.database.FarmBlockRepository;
import com.dradavia.dradavia.farm.FarmWorker;
import com.dradavia.dradavia.gui.FarmBlockGui;
import com.dradavia.dradavia.gui.SeedStorageGui;
import com.dradavia.dradavia.gui.TrustedPlayersGui;
import com.dradavia.dradavia.gui.UpgradeGui;
import com.dradavia.dradavia.hooks.VContainerHook;
import com.dradavia.dradavia.listeners.CropStateListener;
import com.dradavia.dradavia.listeners.FarmBlockListener;
import com.dradavia.dradavia.listeners.ProtectionListener;
import com.dradavia.dradavia.managers.FarmBlockManager;
import com.dradavia.dradavia.managers.FileManager;
import com.dradavia.dradavia.managers.HologramManager;
import com.dradavia.dradavia.managers.LinkingManager;
import com.dradavia.dradavia.managers.PlacementLimitManager;
import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.util.ExperienceUtil;
import com.dradavia.dradavia.util.ItemFactory;
import com.dradavia.dradavia.util.MessageUtility;

import java.util.Collection;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class DradaViaPlugin extends JavaPlugin {

    private FileManager fileManager;
    private DatabaseManager databaseManager;
    private FarmBlockRepository farmBlockRepository;
    private PlacementLimitManager placementLimitManager;
    private FarmBlockManager farmBlockManager;
    private HologramManager hologramManager;
    private LinkingManager linkingManager;
    private FarmWorker farmWorker;
    private FarmBlockGui farmBlockGui;
    private SeedStorageGui seedStorageGui;
    private UpgradeGui upgradeGui;
    private TrustedPlayersGui trustedPlayersGui;
    private VContainerHook vContainerHook;
    /**
     * Kept as the concrete type so onDisable can call invalidate, while getApi hands it out only
     * as DradaViaAPI.
     */
    private DefaultDradaViaAPI api;

    @Override
    public void onEnable() {
        // Config files are loaded first, since everything below reads them through
        // getSettingsConfig and the other config getters.
        this.fileManager = new FileManager(this);
        this.fileManager.initialize();
        ItemFactory.initialize(this);
        this.vContainerHook = new VContainerHook(this);
        // When the settings need PlaceholderAPI and it is absent, the plugin disables itself
        // before any database connection opens. Every field from databaseManager on stays null,
        // which the null checks in onDisable allow for.
        if (ExperienceUtil.requiresPlaceholderApi(this) && !ExperienceUtil.hasPlaceholderApi()) {
            getLogger().severe("Custom currency mod be van kapcsolva, de a PlaceholderAPI nincs betoltve.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        this.databaseManager = new DatabaseManager(this);
        this.databaseManager.connect();

        // The schema is created before loadAll below reads farms from it.
        this.farmBlockRepository = new FarmBlockRepository(this, databaseManager);
        this.farmBlockRepository.initializeSchema();
        this.placementLimitManager = new PlacementLimitManager();
        this.farmBlockManager = new FarmBlockManager(this, farmBlockRepository);
        this.hologramManager = new HologramManager(this, farmBlockManager);
        this.linkingManager = new LinkingManager(this, farmBlockManager);
        this.trustedPlayersGui = new TrustedPlayersGui(this);
        this.farmBlockGui = new FarmBlockGui(this);
        this.seedStorageGui = new SeedStorageGui(this);
        this.upgradeGui = new UpgradeGui(this);
        this.farmWorker = new FarmWorker(this);
        this.vContainerHook.reload();

        registerCommands();
        registerListeners();

        // Stored farms go into the manager before autosave, holograms and the worker start, so
        // these begin with the full set of farms.
        Collection<FarmBlockData> loaded = this.farmBlockRepository.loadAll();
        this.farmBlockManager.load(loaded);
        this.farmBlockManager.startAutoSave();
        this.hologramManager.initialize();
        this.farmWorker.start();
        // The API is built and registered last, so getApi throws until every component it may use
        // exists.
        this.api = new DefaultDradaViaAPI(this);
        getServer().getServicesManager().register(DradaViaAPI.class, api, this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        // The API is invalidated and unregistered first, so holders of it stop acting on farms
        // while the rest shuts down.
        if (api != null) {
            api.invalidate();
            getServer().getServicesManager().unregister(DradaViaAPI.class, api);
            api = null;
        }
        // The worker and autosave stop before the synchronous flush, and the database closes only
        // after the flush has written unsaved farms.
        if (farmWorker != null) farmWorker.stop();
        if (farmBlockManager != null) {
            farmBlockManager.stopAutoSave();
            farmBlockManager.flushDirtyFarmsSync();
        }
        if (hologramManager != null) hologramManager.shutdown();
        if (databaseManager != null) databaseManager.close();
    }

    /**
     * Reloads configs and reconnects storage while the server runs, pausing the worker and
     * autosave around the reconnect and restarting them afterwards.
     */
    public void reloadPlugin() {
        fileManager.reloadAll();
        ItemFactory.initialize(this);
        // Unlike onEnable, a missing PlaceholderAPI does not disable the plugin here; the loaded
        // settings switch upgrades.currency.mode to XP instead.
        if (ExperienceUtil.requiresPlaceholderApi(this) && !ExperienceUtil.hasPlaceholderApi()) {
            getLogger().warning("PlaceholderAPI nelkul a custom currency mod nem hasznalhato, ideiglenesen XP modot hasznalok.");
            getSettingsConfig().set("upgrades.currency.mode", "XP");
        }
        if (vContainerHook != null) vContainerHook.reload();
        if (farmWorker != null) farmWorker.stop();
        // Unsaved farm changes are flushed before connect, so they reach the database that was in
        // use before the reload.
        if (farmBlockManager != null) {
            farmBlockManager.stopAutoSave();
            farmBlockManager.flushDirtyFarmsSync();
        }
        databaseManager.connect();
        // The database may be another one now, so its table is made as at startup.
        farmBlockRepository.initializeSchema();
        if (farmWorker != null) farmWorker.restart();
        if (farmBlockManager != null) farmBlockManager.restartAutoSave();
        if (hologramManager != null) hologramManager.refreshAll();
    }

    private void registerCommands() {
        // requireNonNull stops enabling with a clear message when the command is not declared in
        // the plugin descriptor. A single executor object serves as both executor and tab
        // completer.
        PluginCommand playerCommand = Objects.requireNonNull(getCommand("farmblock"), "farmblock command missing");
        FarmBlockCommand playerExecutor = new FarmBlockCommand(this);
        playerCommand.setExecutor(playerExecutor);
        playerCommand.setTabCompleter(playerExecutor);

        PluginCommand adminCommand = Objects.requireNonNull(getCommand("farmblockadmin"), "farmblockadmin command missing");
        FarmBlockAdminCommand adminExecutor = new FarmBlockAdminCommand(this);
        adminCommand.setExecutor(adminExecutor);
        adminCommand.setTabCompleter(adminExecutor);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new FarmBlockListener(this), this);
        getServer().getPluginManager().registerEvents(new ProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new CropStateListener(this), this);
    }

    public YamlConfiguration getSettingsConfig() {
        return fileManager.getConfig("config.yml");
    }

    public YamlConfiguration getDatabaseConfig() {
        return fileManager.getConfig("database.yml");
    }

    public YamlConfiguration getMessagesConfig() {
        return fileManager.getConfig("messages.yml");
    }

    public YamlConfiguration getHooksConfig() {
        return fileManager.getConfig("hooks.yml");
    }

    /**
     * The path is relative to the menus folder, e.g. "upgrade.yml" reads "menus/upgrade.yml".
     */
    public YamlConfiguration getMenuConfig(String path) {
        return fileManager.getConfig("menus/" + path);
    }

    /**
     * A missing key falls back to the key text itself, and a missing prefix to "". For example,
     * prefix "[DV]" and "{prefix} Done" give "[DV] Done" before formatting.
     */
    public String message(String key) {
        String prefix = getMessagesConfig().getString("prefix", "");
        String raw = getMessagesConfig().getString("messages." + key, key);
        return MessageUtility.formatMessage(raw.replace("{prefix}", prefix));
    }

    /**
     * Fills a single placeholder after formatting, e.g. placeholder "amount" with value 5 turns
     * "{amount}" into "5".
     */
    public String message(String key, String placeholder, Object value) {
        return message(key).replace("{" + placeholder + "}", String.valueOf(value));
    }

    public boolean isAdmin(Player player) {
        return player != null && (player.isOp() || player.hasPermission("dradavia.admin"));
    }

    /**
     * Only the owner or an admin may manage a farm; a null player or farm gives false.
     */
    public boolean canManageFarm(Player player, FarmBlockData farm) {
        return player != null && farm != null && (farm.isOwner(player.getUniqueId()) || isAdmin(player));
    }

    /**
     * Access is wider than management: whoever farm.canAccess allows, or an admin.
     */
    public boolean canAccessFarm(Player player, FarmBlockData farm) {
        return player != null && farm != null && (farm.canAccess(player.getUniqueId()) || isAdmin(player));
    }

    public void pickupFarm(Player player, FarmBlockData farm) {
        if (player == null || farm == null) return;
        // The location is taken before the farm is deleted, because it is still needed to clear
        // the block and drop the item.
        Location location = farm.getLocation();
        farmBlockManager.delete(farm);
        hologramManager.remove(farm);
        // Physics is off, so clearing the block does not update neighbouring blocks.
        location.getBlock().setType(Material.AIR, false);
        // The item is built from the farm object after deletion, so it carries the farm's last
        // state.
        ItemStack item = ItemFactory.createFarmBlockItem(this, farm);
        // addItem returns the stacks that did not fit; an empty result means the whole item went
        // into the inventory.
        if (player.getInventory().addItem(item).isEmpty()) {
            player.sendMessage(message("pickup-success"));
        } else {
            // When the inventory is full, the item drops at the centre of the former block.
            player.getWorld().dropItemNaturally(location.clone().add(0.5, 0.5, 0.5), item);
            player.sendMessage(message("pickup-full"));
        }
    }

    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public FileManager getFileManager() { return fileManager; }
    public FarmBlockRepository getFarmBlockRepository() { return farmBlockRepository; }
    public PlacementLimitManager getPlacementLimitManager() { return placementLimitManager; }
    public FarmBlockManager getFarmBlockManager() { return farmBlockManager; }
    public HologramManager getHologramManager() { return hologramManager; }
    public LinkingManager getLinkingManager() { return linkingManager; }
    public FarmWorker getFarmWorker() { return farmWorker; }
    public FarmBlockGui getFarmBlockGui() { return farmBlockGui; }
    public TrustedPlayersGui getTrustedPlayersGui() { return trustedPlayersGui; }
    public UpgradeGui getUpgradeGui() { return upgradeGui; }
    public SeedStorageGui getSeedStorageGui() { return seedStorageGui; }
    public VContainerHook getVContainerHook() { return vContainerHook; }
    /**
     * Throws before onEnable has finished, after onDisable, and after a refused start.
     */
    public DradaViaAPI getApi() {
        if (api == null) throw new IllegalStateException("DradaVia API is not initialized");
        return api;
    }
}
