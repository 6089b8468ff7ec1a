// Stand-in for Paper's API (not the real server): a section of settings read by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    /** The keys in file order; deep keys are dotted paths. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** A null value removes the path. */
    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    /** Empty when the path holds no list. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
