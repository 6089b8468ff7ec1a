// Stand-in for Paper's API (not the real server): a configuration kept in memory only.
package org.bukkit.configuration;

/**
 * Unlike Paper's class, keeps no default values here.
 */
public class MemoryConfiguration extends MemorySection {
}
