// Stand-in for Paper's API (not the real server): typed values stored on an item or entity.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** Null when the key is missing; a value of another type throws. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    void remove(NamespacedKey key);
}
