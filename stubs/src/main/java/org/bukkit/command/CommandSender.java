// Stand-in for Paper's API (not the real server): who runs a command and reads the answers.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    boolean isOp();

    boolean hasPermission(String permission);
}
