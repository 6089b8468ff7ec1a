// Stand-in for Paper's API (not the real server): the state of a chest or trapped chest. The
// stand-in has no double chests.
package org.bukkit.block;

import org.bukkit.Material;

public class Chest extends Container {

    Chest(Block block, Material type, int age) {
        super(block, type, age);
    }
}
