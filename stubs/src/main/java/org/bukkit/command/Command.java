// Stand-in for Paper's API (not the real server): a command with its permission and usage.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private String permission;
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    /** Without the permission the sender is told so and nothing runs. */
    public boolean testPermission(CommandSender sender) {
        if (permission == null || sender.hasPermission(permission)) {
            return true;
        }
        sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
        return false;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
