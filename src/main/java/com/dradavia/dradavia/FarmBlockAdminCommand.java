/*
 * Handles the admin command that gives farm block or fuel items to an online player or reloads the
 * plugin, and completes its arguments. Non-player senders skip the permission check, while players
 * must pass plugin.isAdmin. Each subcommand is accepted only with its exact argument count;
 * anything else gets the usage message. giveItem resolves the target and amount before the API
 * hands out the items. Tab completion reuses FarmBlockCommand.filter for prefix matching.
 */
package com.dradavia.dradavia;

import com.dradavia.dradavia.api.FarmItemType;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /farmblockadmin give|fuel &lt;player&gt; [amount] and /farmblockadmin reload, for the console
 * and admins.
 */
public final class FarmBlockAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Tab completion offers the subcommands in this order.
     */
    private static final List<String> SUBCOMMANDS = List.of("give", "fuel", "reload");

    private final DradaViaPlugin plugin;

    public FarmBlockAdminCommand(DradaViaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console and other non-player senders are always allowed.
        if (sender instanceof Player player && !plugin.isAdmin(player)) {
            sender.sendMessage(plugin.message("no-permission"));
            return true;
        }
        // Without this check, args[0] below would throw on a bare /farmblockadmin.
        if (args.length == 0) {
            sender.sendMessage(plugin.message("admin-usage"));
            return true;
        }

        // Locale.ROOT lower-casing makes "GIVE" and "Give" match whatever the server's default
        // locale is.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        // reload takes no further arguments, so "reload x" falls through to the usage message.
        if (subcommand.equals("reload") && args.length == 1) {
            plugin.reloadPlugin();
            sender.sendMessage(plugin.message("reloaded"));
        } else if (subcommand.equals("give") && (args.length == 2 || args.length == 3)) {
            giveItem(sender, args, FarmItemType.FARM_BLOCK, "farm-block-given");
        } else if (subcommand.equals("fuel") && (args.length == 2 || args.length == 3)) {
            giveItem(sender, args, FarmItemType.FUEL, "fuel-given");
        } else {
            sender.sendMessage(plugin.message("admin-usage"));
        }
        // Always true, so Bukkit never adds the plugin.yml usage text; the plugin's own messages
        // cover every error.
        return true;
    }

    /**
     * The amount defaults to 1; the API splits it into stacks and drops what does not fit in the
     * target's inventory.
     */
    private void giveItem(CommandSender sender, String[] args, FarmItemType type, String messageKey) {
        // getPlayerExact matches a full online name ignoring case, so "steve" finds Steve, but
        // partial names and offline players give null.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.message("command-unknown-player", "player", args[1]));
            return;
        }

        int amount = 1;
        if (args.length == 3) {
            try {
                // parseInt also rejects values outside the int range, so "9999999999" becomes 0
                // and is refused below.
                amount = Integer.parseInt(args[2]);
            } catch (NumberFormatException exception) {
                amount = 0;
            }
            // Zero, negative and non-numeric amounts all get the same message.
            if (amount <= 0) {
                sender.sendMessage(plugin.message("invalid-amount", "amount", args[2]));
                return;
            }
        }

        plugin.getApi().giveItem(target, type, amount);
        // message fills {amount}, and {player} is then replaced with the target's real name, so a
        // typed "steve" is reported as "Steve".
        sender.sendMessage(plugin.message(messageKey, "amount", amount).replace("{player}", target.getName()));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // For the first argument, filter returns the subcommands starting with what was typed,
            // e.g. "r" gives [reload].
            return FarmBlockCommand.filter(SUBCOMMANDS, args[0]);
        }
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        // Only give and fuel take a player, so reload and unknown subcommands get no suggestions.
        if (args.length == 2 && (subcommand.equals("give") || subcommand.equals("fuel"))) {
            return FarmBlockCommand.filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        return List.of();
    }
}
