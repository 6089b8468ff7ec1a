/*
 * Tests trusting players on farms through the farmblock command, its tab completion, and the
 * trusted-player menu. The commands act on the sender's own farms: the owner adds or removes
 * players by name, a player with no farms gets the no-farms message, and the console is turned
 * away. The menu shows 28 heads per page; for the owner, slot 0 removes the first head shown, and
 * slot 53 turns the page.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavia.dradavia.api.DradaViaAPI;
import com.dradavia.dradavia.models.FarmBlockData;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Trusted players. */
class TrustedPlayersTest {

    private static DradaViaPlugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = StandInHost.enable();
    }

    private static String reply(StandInPlayer player, String command) {
        player.performCommand(command);
        return StandInHost.lastMessage(player);
    }

    /**
     * Returns the player heads of the open menu in slot order; the type filter leaves out buttons
     * and other items.
     */
    private static List<ItemStack> heads(StandInPlayer player) {
        return Arrays.stream(player.getOpenInventory().getTopInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == Material.PLAYER_HEAD).toList();
    }

    @Test
    void commandsTrustAndUntrustOnTheSendersFarms() {
        StandInPlayer owner = SERVER.join("Owner");
        StandInPlayer friend = SERVER.join("Friend");
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        // The later checks on this reference expect it to follow the farm's changes made by the
        // commands.
        Set<UUID> trusted = farm.getTrustedPlayers();

        // The lowercase name still finds the joined player "Friend", and the reply uses that
        // player's exact name.
        assertEquals(plugin.message("command-player-added", "player", "Friend"), reply(owner, "farmblock add friend"));
        // The owner adding themselves leaves only Friend in the set.
        reply(owner, "farmblock add Owner");
        assertEquals(Set.of(friend.getUniqueId()), trusted);
        assertEquals(StandInHost.message("command-no-farms"), reply(friend, "farmblock add Owner"));
        assertEquals(plugin.message("command-unknown-player", "player", "Nobody"), reply(owner, "farmblock add Nobody"));
        assertEquals(StandInHost.message("command-usage"), reply(owner, "farmblock add"));
        // The console's answer is read from the console's own message list, not from a player's.
        SERVER.dispatchCommand(SERVER.getConsoleSender(), "farmblock add Friend");
        List<String> console = SERVER.getConsoleSender().getMessages();
        assertEquals(StandInHost.message("command-player-only"), console.get(console.size() - 1));

        // Friend is offline when removed, so removal by name also has to work for a player who is
        // not online.
        SERVER.quit(friend);
        assertEquals(plugin.message("command-player-removed", "player", "Friend"), reply(owner, "farmblock remove Friend"));
        assertTrue(trusted.isEmpty());
    }

    @Test
    void tabCompletion() {
        StandInPlayer tabber = SERVER.join("Tabber");
        // "A" completes to "add", so subcommand matching ignores case; "tab" matches Tabber the
        // same way.
        assertEquals(List.of("add"), SERVER.tabComplete(tabber, "farmblock A"));
        assertEquals(List.of("Tabber"), SERVER.tabComplete(tabber, "farmblock remove tab"));
        assertEquals(List.of("reload"), SERVER.tabComplete(SERVER.getConsoleSender(), "farmblockadmin r"));
        assertEquals(List.of("Tabber"), SERVER.tabComplete(SERVER.getConsoleSender(), "farmblockadmin fuel Ta"));
        // The reload subcommand takes no argument, so nothing is offered after it.
        assertEquals(List.of(), SERVER.tabComplete(tabber, "farmblockadmin reload Ta"));
    }

    @Test
    void menuListsPagesAndRemovesForTheOwnerOnly() {
        StandInPlayer owner = SERVER.join("MenuOwner");
        StandInPlayer guest = SERVER.join("Guest");
        FarmBlockData farm = StandInHost.placeFarm(owner, 100, 64, 0);
        DradaViaAPI api = SERVER.getServicesManager().load(DradaViaAPI.class);
        api.addPlayer(farm.getLocation(), guest.getUniqueId());
        // The guest plus 30 random players make 31 trusted players: 28 on the first page and 3 on
        // the second.
        for (int i = 0; i < 30; i++) {
            api.addPlayer(farm.getLocation(), UUID.randomUUID());
        }

        guest.rightClick(farm.getLocation().getBlock());
        // Slot 16 of the farm menu opens the trusted-player list.
        guest.clickSlot(16, false);
        assertEquals(28, heads(guest).size());
        // The guest cannot remove anyone, so all 31 stay.
        guest.clickSlot(0, false);
        assertEquals(StandInHost.message("owner-only"), StandInHost.lastMessage(guest));
        assertEquals(31, farm.getTrustedPlayers().size());

        owner.rightClick(farm.getLocation().getBlock());
        owner.clickSlot(16, false);
        // The first head's owning player is the one that the slot 0 click below removes.
        UUID first = ((SkullMeta) heads(owner).get(0).getItemMeta()).getOwningPlayer().getUniqueId();
        owner.clickSlot(0, false);
        assertEquals(30, farm.getTrustedPlayers().size());
        assertTrue(!farm.getTrustedPlayers().contains(first));
        // 30 players remain, so page two shows 2 heads. Each slot 0 click removes one; once page
        // two is empty, the menu shows the 28 heads of page one.
        owner.clickSlot(53, false);
        assertEquals(2, heads(owner).size());
        owner.clickSlot(0, false);
        assertEquals(1, heads(owner).size());
        owner.clickSlot(0, false);
        assertEquals(28, heads(owner).size());
    }
}
