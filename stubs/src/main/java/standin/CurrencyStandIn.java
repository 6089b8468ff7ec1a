// Stand-in for a custom currency plug-in (not a real plug-in): per-player balances shown through
// PlaceholderAPI as %custom_currency%, changed by the console command
// "customcurrency take|add <player> <amount>". A take larger than the balance is refused.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class CurrencyStandIn extends JavaPlugin implements CommandExecutor {

    private final Map<UUID, Long> balances = new HashMap<>();

    @Override
    public void onEnable() {
        getCommand("customcurrency").setExecutor(this);
        PlaceholderAPI.register("custom_currency", player -> String.valueOf(getBalance(player.getUniqueId())));
    }

    public long getBalance(UUID player) {
        return balances.getOrDefault(player, 0L);
    }

    public void setBalance(UUID player, long amount) {
        balances.put(player, amount);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        OfflinePlayer player = args.length == 3 ? Bukkit.getOfflinePlayerIfCached(args[1]) : null;
        if (player == null || !args[2].matches("\\d+") || !(args[0].equals("take") || args[0].equals("add"))) {
            return false;
        }
        long amount = Long.parseLong(args[2]);
        long balance = getBalance(player.getUniqueId());
        if (args[0].equals("take") && balance < amount) {
            sender.sendMessage("Not enough balance: " + balance);
            return true;
        }
        setBalance(player.getUniqueId(), args[0].equals("take") ? balance - amount : balance + amount);
        return true;
    }
}
