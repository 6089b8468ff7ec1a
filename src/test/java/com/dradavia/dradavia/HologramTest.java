/*
 * Checks the text display kept above each farm. Its lines follow the owner, levels, fuel, linked
 * storage and whether the owner is online. A sneaking right-click removes it, and periodic cleanup
 * removes tagged copies and old-style displays. A refresh replaces a display removed from outside.
 * Expected lines are built from config.yml with the same formatting the plugin uses and compared
 * as plain text.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.WORLD;
import static com.dradavia.dradavia.StandInHost.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.util.ItemFactory;
import com.dradavia.dradavia.util.LocationUtil;
import com.dradavia.dradavia.util.MessageUtility;
import com.dradavia.dradavia.util.TimeFormatUtil;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Holograms. */
class HologramTest {

    static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
    }

    /**
     * Farms sit at separate x coordinates, so filtering on block x isolates one farm's displays.
     */
    static List<TextDisplay> displays(int x) {
        return WORLD.getEntitiesByClass(TextDisplay.class).stream().filter(d -> d.getLocation().getBlockX() == x).toList();
    }

    static List<String> lines(int x) {
        // Fails unless exactly one display stands at x, then splits its plain text into lines.
        assertEquals(1, displays(x).size());
        return List.of(PlainTextComponentSerializer.plainText().serialize(displays(x).get(0).text()).split("\n"));
    }

    /** A line of config.yml hologram.lines.<status>, placeholders filled from name/value pairs. */
    static String line(String status, int index, Object... pairs) {
        String raw = plugin.getSettingsConfig().getStringList("hologram.lines." + status).get(index);
        // The pairs alternate name and value, so their count must be even; each {name} is replaced
        // everywhere in the raw line.
        for (int i = 0; i < pairs.length; i += 2) {
            raw = raw.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        }
        // Colour codes are applied and then stripped, so only visible text is compared.
        return PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacySection().deserialize(MessageUtility.formatMessage(raw)));
    }

    @Test
    void theHologramShowsTheFarmAndFollowsIt() {
        StandInPlayer owner = SERVER.join("Holo");
        // The levels pay for the speed upgrade bought later.
        owner.setLevel(100);
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        assertEquals(line("inactive", 1, "owner", "Holo"), lines(0).get(1));
        assertEquals(line("inactive", 3, "speed_level", 0, "bonemeal_level", 0), lines(0).get(3));
        assertEquals(line("inactive", 5), lines(0).get(5));

        owner.getInventory().addItem(ItemFactory.createFuelItem(plugin, 2));
        owner.rightClick(block(0, 64, 0));
        // Two fuel items give 600 seconds and switch the lines to the active set.
        owner.clickSlot(13, false);
        assertEquals(line("active", 4, "fuel", TimeFormatUtil.formatDuration(plugin, 600)), lines(0).get(4));
        owner.clickSlot(10, false);
        owner.clickSlot(13, false);
        assertEquals(line("active", 3, "speed_level", 1, "bonemeal_level", 0), lines(0).get(3));

        block(2, 64, 0).setType(Material.CHEST);
        // Linking is started directly on the manager, and right-clicking the chest completes it.
        plugin.getLinkingManager().begin(owner, farm);
        owner.rightClick(block(2, 64, 0));
        assertEquals(line("active", 5, "storage_count", 1), lines(0).get(5));

        SERVER.quit(owner);
        // After the owner quits, 30 ticks bring back the inactive lines.
        SERVER.tick(30);
        assertEquals(line("inactive", 5), lines(0).get(5));

        // A sneaking right-click on the farm leaves no display at x 0.
        SERVER.join("Holo").setSneaking(true);
        owner.rightClick(block(0, 64, 0));
        assertTrue(displays(0).isEmpty());
    }

    @Test
    void copiesAndLegacyHologramsAreCleanedUp() {
        StandInPlayer owner = SERVER.join("Cleaner");
        FarmBlockData farm = StandInHost.placeFarm(owner, 100, 64, 0);
        TextDisplay managed = displays(100).get(0);
        // This copy carries the same hologram tags and key as the managed display, but stands 20
        // blocks higher.
        TextDisplay copy = WORLD.spawn(managed.getLocation().add(0, 20, 0), TextDisplay.class, spawned -> {
            spawned.getPersistentDataContainer().set(new NamespacedKey(plugin, "farm_hologram"), PersistentDataType.BYTE, (byte) 1);
            spawned.getPersistentDataContainer().set(new NamespacedKey(plugin, "farm_hologram_key"), PersistentDataType.STRING,
                    LocationUtil.toBlockKey(farm.getLocation()));
        });
        // An untagged display with the old hologram text is expected to go, while one with other
        // text stays.
        TextDisplay legacy = WORLD.spawn(managed.getLocation(), TextDisplay.class, spawned -> spawned.text(Component.text("FARM BLOKK")));
        TextDisplay other = WORLD.spawn(managed.getLocation(), TextDisplay.class, spawned -> spawned.text(Component.text("Bolt")));

        // 6000 ticks give the periodic cleanup time to run.
        SERVER.tick(6000);
        assertTrue(managed.isValid() && other.isValid());
        assertTrue(!copy.isValid() && !legacy.isValid());

        // A display removed from outside is replaced at the next refresh.
        managed.remove();
        plugin.getApi().refreshHologram(farm.getLocation());
        // The refresh spawns a new managed display, so x 100 lists the untouched display first and
        // the new one second.
        assertEquals(2, displays(100).size());
        assertSame(other, displays(100).get(0));
    }
}
