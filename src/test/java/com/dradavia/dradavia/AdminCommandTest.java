/*
 * Tests the admin command on a server enabled through StandInHost: giving items from the console
 * and from an admin, dropping what does not fit, refusals, and reload. The plugin and API are kept
 * in static fields filled once in setUp and shared by every test. Item counts come from inventory
 * contents, asking the API whether each stack is a fuel or farm block item. Expected messages are
 * built through plugin.message, the same way the command builds them.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.WORLD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.models.FarmBlockData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Admin items and reload. */
class AdminCommandTest {

    /**
     * Shared by all tests in the class and filled once in setUp.
     */
    private static DradaViaPlugin plugin;
    private static DradaViaAPI api;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
        // The API is loaded from the services manager, as another plugin would do.
        api = SERVER.getServicesManager().load(DradaViaAPI.class);
    }

    /**
     * Sums the amounts of the non-null stacks the API recognises, e.g. stacks of 3 and 1 farm
     * blocks give 4. With fuel true it counts fuel items, otherwise farm block items.
     */
    private static int count(StandInPlayer player, boolean fuel) {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> fuel ? api.isFuelItem(item) : api.isFarmBlockItem(item)).mapToInt(ItemStack::getAmount).sum();
    }

    /**
     * Builds the text the same way giveItem does, so the expectation follows the loaded messages
     * file.
     */
    private static String given(String key, int amount, String player) {
        return plugin.message(key, "amount", amount).replace("{player}", player);
    }

    @Test
    void consoleAndAdminsGiveItemsAndExtraIsDropped() {
        StandInPlayer steve = SERVER.join("Steve");
        // The reply to the latest console command is read as the last entry of this list.
        List<String> console = SERVER.getConsoleSender().getMessages();
        SERVER.dispatchCommand(SERVER.getConsoleSender(), "farmblockadmin give Steve 3");
        assertEquals(3, count(steve, false));
        assertEquals(given("farm-block-given", 3, "Steve"), console.get(console.size() - 1));
        // The lower-case name still finds Steve, and with no amount exactly one farm block is
        // added: 3 + 1 = 4.
        SERVER.dispatchCommand(SERVER.getConsoleSender(), "farmblockadmin give steve");
        assertEquals(4, count(steve, false));

        StandInPlayer admin = SERVER.join("Admin");
        admin.grant("dradavia.admin");
        // Fills slots 2 to 35 with stone; with the farm blocks in one of slots 0 and 1, a single
        // slot is left free for fuel.
        for (int slot = 2; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        // 130 fuel is 64 + 64 + 2: one stack of 64 fits the free slot, and the other 66 are
        // dropped into the world as stacks of 64 and 2.
        admin.performCommand("farmblockadmin fuel Steve 130");
        assertEquals(given("fuel-given", 130, "Steve"), StandInHost.lastMessage(admin));
        assertEquals(64, count(steve, true));
        assertEquals(List.of(64, 2), WORLD.getEntitiesByClass(Item.class).stream().map(Item::getItemStack)
                .filter(api::isFuelItem).map(ItemStack::getAmount).toList());
    }

    @Test
    void refusalsGiveNothing() {
        StandInPlayer bob = SERVER.join("Bob");
        // Bob is neither an admin nor an operator yet, so this is refused; the count at the end
        // checks that no item arrived.
        bob.performCommand("farmblockadmin give Bob 5");
        // As an operator Bob passes isAdmin from here on, so the later refusals come from the
        // argument checks.
        bob.setOp(true);
        // Zero, negative and non-numeric amounts all get invalid-amount, echoing the typed text.
        for (String amount : new String[] {"0", "-1", "abc"}) {
            bob.performCommand("farmblockadmin fuel Bob " + amount);
            assertEquals(plugin.message("invalid-amount", "amount", amount), StandInHost.lastMessage(bob));
        }
        bob.performCommand("farmblockadmin give Nobody 1");
        assertEquals(plugin.message("command-unknown-player", "player", "Nobody"), StandInHost.lastMessage(bob));
        // With no player name there is only one argument, so usage is shown.
        bob.performCommand("farmblockadmin give");
        assertEquals(StandInHost.message("admin-usage"), StandInHost.lastMessage(bob));
        // A total of 0 proves that none of the refused commands put an item in Bob's inventory.
        assertEquals(0, count(bob, false) + count(bob, true));
    }

    @Test
    void reloadRereadsFilesReconnectsAndRestartsTasks() throws Exception {
        StandInPlayer owner = SERVER.join("Owner");
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        // Gives the farm fuel so it burns during the ticks below.
        farm.addFuelSeconds(1000);
        StandInHost.configure("config.yml", "fuel-item.runtime-seconds-per-item", 60);
        // Both files are changed before the reload, so the checks below show whether reload reread
        // them.
        StandInHost.configure("messages.yml", "messages.reloaded", "{prefix}reload-test");

        SERVER.dispatchCommand(SERVER.getConsoleSender(), "farmblockadmin reload");
        List<String> console = SERVER.getConsoleSender().getMessages();
        // Checks that the new text arrived and that it equals the message as the plugin now
        // formats it, prefix included.
        assertTrue(console.get(console.size() - 1).endsWith("reload-test"));
        assertEquals(StandInHost.message("reloaded"), console.get(console.size() - 1));
        assertEquals(60, api.getFuelSecondsPerItem());
        long fuel = farm.getFuelSeconds();
        // 40 ticks at 20 buffered ticks per fuel second burn exactly 2 seconds, which shows the
        // worker is running after the reload.
        SERVER.tick(40);
        assertEquals(fuel - 2, farm.getFuelSeconds());

        StandInHost.configure("config.yml", "fuel-item.runtime-seconds-per-item", 90);
        // Reloading through the API must also pick up the changed value.
        api.reload();
        assertEquals(90, api.getFuelSecondsPerItem());
        // After 6000 ticks the stored fuel_seconds must equal the live value to within 1 second.
        SERVER.tick(6000);
        try (Connection connection = plugin.getDatabaseManager().getConnection();
                ResultSet rows = connection.createStatement().executeQuery("SELECT fuel_seconds FROM dradavia_farms")) {
            // One farm row is expected; only the first row's first column is compared.
            assertTrue(rows.next());
            assertEquals(farm.getFuelSeconds(), rows.getLong(1), 1);
        }
    }
}
