/*
 * Keeps an open GUI current by running a renderer and refreshing the GUI on a repeating scheduler
 * task, which stops itself once the player logs off, closes the GUI or has another inventory on
 * top.
 */
package com.dradavia.dradavia.util;

import com.dradavia.dradavia.DradaViaPlugin;
import com.dradavia.dradavia.lib.gui.guis.BaseGui;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class GuiUpdateHelper {

    private GuiUpdateHelper() {
    }

    public static void startAutoRefresh(DradaViaPlugin plugin, Player player, BaseGui gui, Runnable renderer, long intervalTicks) {
        // A one-element array lets the timer lambda cancel its own task, which only exists once
        // runTaskTimer has returned.
        BukkitTask[] taskRef = new BukkitTask[1];
        taskRef[0] = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline() || player.getOpenInventory() == null || player.getOpenInventory().getTopInventory() != gui.getInventory()) {
                if (taskRef[0] != null) {
                    taskRef[0].cancel();
                }
                return;
            }

            renderer.run();
            gui.update();
        }, intervalTicks, intervalTicks);

        gui.setCloseGuiAction(event -> {
            if (taskRef[0] != null) {
                taskRef[0].cancel();
            }
        });
        // Renders once on open so the first view is current before the first interval elapses.
        gui.setOpenGuiAction(event -> {
            renderer.run();
            gui.update();
        });
    }
}
