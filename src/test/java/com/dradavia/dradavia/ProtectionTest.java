/*
 * Checks that farm blocks are taken out of explosion block lists and that pistons cannot move
 * them, by firing Bukkit events straight through the plugin manager and reading them afterwards.
 * Both kinds of explosion edit the same mutable list in place. Both piston events must be
 * cancelled exactly when the moved blocks include the farm.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.block;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.Test;

/** Protection. */
class ProtectionTest {

    /**
     * Returns the event itself, so the caller can read its cancelled flag or edited block list
     * after the listeners have run.
     */
    static <T extends Event> T call(T event) {
        SERVER.getPluginManager().callEvent(event);
        return event;
    }

    @Test
    void explosionsSpareAFarmAndPistonsCannotMoveIt() throws Exception {
        StandInHost.enable();
        StandInHost.placeFarm(SERVER.join("Keeper"), 0, 64, 0);
        Block farm = block(0, 64, 0), plain = block(1, 64, 0), piston = block(2, 64, 0);
        plain.setType(Material.STONE);
        // A mutable list is needed because the listeners remove the farm from it in place.
        List<Block> blocks = new ArrayList<>(List.of(farm, plain));
        call(new EntityExplodeEvent(null, farm.getLocation(), blocks, 1f));
        assertEquals(List.of(plain), blocks);
        // Putting the farm back at the front gives the block explosion the same list the entity
        // explosion saw.
        blocks.add(0, farm);
        call(new BlockExplodeEvent(piston, piston.getState(), blocks, 1f));
        assertEquals(List.of(plain), blocks);

        // The first pass moves stone and the farm, so both events are cancelled; the second moves
        // only stone, so neither is.
        for (List<Block> moved : List.of(List.of(plain, farm), List.of(plain))) {
            boolean cancel = moved.contains(farm);
            BlockEvent push = call(new BlockPistonExtendEvent(piston, moved, BlockFace.WEST));
            BlockEvent pull = call(new BlockPistonRetractEvent(piston, moved, BlockFace.EAST));
            assertEquals(List.of(cancel, cancel), List.of(push.isCancelled(), pull.isCancelled()));
        }
    }
}
