// Stand-in for Paper's API (not the real server): marks a class holding event handlers.
package org.bukkit.event;

public interface Listener {
}
