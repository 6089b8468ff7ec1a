/*
 * Lets a player trust or untrust another player on all the farms they own with one command, and
 * provides tab completion. onCommand accepts only player senders with exactly two arguments.
 * changeTrust then resolves the target, fetches the sender's farms from the farm block manager and
 * applies the change to each farm through the API. The static filter helper is shared with the
 * admin command's completion.
 */
package com.dradavia.dradavia;

import com.dradavia.dradavia.models.FarmBlockData;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /farmblock add|remove &lt;player&gt;: trusts or untrusts a player on every farm the sender owns.
 */
public final class FarmBlockCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("add", "remove");

    private final DradaViaPlugin plugin;

    public FarmBlockCommand(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Farms are looked up by the sending player, so the console and other senders are refused.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.message("command-player-only"));
            return true;
        }
        // Both subcommands need exactly one player name; any other count shows usage.
        if (args.length != 2) {
            player.sendMessage(plugin.message("command-usage"));
            return true;
        }

        // Unknown subcommands fall to default and also get usage.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "add" -> changeTrust(player, args[1], true);
            case "remove" -> changeTrust(player, args[1], false);
            default -> player.sendMessage(plugin.message("command-usage"));
        }
        return true;
    }

    /**
     * Only online players can be added; removal also finds a player who left through the server's
     * name cache.
     */
    private void changeTrust(Player sender, String name, boolean add) {
        // Exact online lookup, ignoring case; typing the variable as OfflinePlayer lets the cached
        // fallback below reuse it.
        OfflinePlayer target = Bukkit.getPlayerExact(name);
        if (target == null && !add) {
            // getOfflinePlayerIfCached only looks in the server's cache, so a name never seen on
            // this server stays null and gets the unknown-player message.
            target = Bukkit.getOfflinePlayerIfCached(name);
        }
        if (target == null) {
            sender.sendMessage(plugin.message("command-unknown-player", "player", name));
            return;
        }
        // With an empty list there is nothing to change, so the player gets command-no-farms
        // instead of a success message.
        List<FarmBlockData> farms = plugin.getFarmBlockManager().getOwnedBy(sender);
        if (farms.isEmpty()) {
            sender.sendMessage(plugin.message("command-no-farms"));
            return;
        }

        // The API never trusts the owner and saves only the farms that changed.
        UUID uuid = target.getUniqueId();
        // The boolean results of addPlayer and removePlayer are not read, so the message below is
        // the same whether or not any farm changed.
        for (FarmBlockData farm : farms) {
            if (add) {
                plugin.getApi().addPlayer(farm.getLocation(), uuid);
            } else {
                plugin.getApi().removePlayer(farm.getLocation(), uuid);
            }
        }
        // {player} is filled with the resolved player's name rather than the text that was typed.
        sender.sendMessage(plugin.message(add ? "command-player-added" : "command-player-removed", "player", target.getName()));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }
        if (args.length == 2) {
            // Only online names are suggested, even for remove, which also accepts cached offline
            // players.
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        return List.of();
    }

    /**
     * Keeps the options starting with what was typed, ignoring case.
     */
    static List<String> filter(List<String> options, String typed) {
        // Both sides are lower-cased with Locale.ROOT, so "ST" matches "Steve". An empty typed
        // string keeps every option, and the input order is kept.
        String prefix = typed.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(prefix))
                .toList();
    }
}
