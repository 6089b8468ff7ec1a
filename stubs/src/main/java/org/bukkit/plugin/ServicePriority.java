// Stand-in for Paper's API (not the real server): which provider of a service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
