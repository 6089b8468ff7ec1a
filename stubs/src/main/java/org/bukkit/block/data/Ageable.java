// Stand-in for Paper's API (not the real server): block data of a crop that grows through ages.
package org.bukkit.block.data;

public interface Ageable extends BlockData {

    int getAge();

    int getMaximumAge();
}
