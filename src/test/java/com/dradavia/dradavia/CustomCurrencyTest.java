/*
 * Checks that with upgrades.currency.mode set to CUSTOM, and both PlaceholderAPI and a currency
 * plugin running, upgrades are charged from the currency balance. It also checks that a reload
 * after PlaceholderAPI is disabled switches the mode back to XP.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.PLUGINS;
import static com.dradavia.dradavia.StandInHost.SERVER;
import static com.dradavia.dradavia.StandInHost.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dradavia.dradavia.models.FarmBlockData;
import com.dradavia.dradavia.util.ExperienceUtil;

import org.junit.jupiter.api.Test;

import standin.CurrencyStandIn;
import standin.PlaceholderApiStandIn;
import standin.StandInPlayer;

/** Custom currency. */
class CustomCurrencyTest {

    @Test
    void costsArePaidInTheCustomCurrencyAndReloadWithoutPlaceholderApiFallsBackToXp() throws Exception {
        // Written before enable so the plugin starts in CUSTOM mode.
        StandInHost.configure("config.yml", "upgrades.currency.mode", "CUSTOM");
        PlaceholderApiStandIn papi = SERVER.enableStandIn(PlaceholderApiStandIn.class, "PlaceholderAPI", PLUGINS);
        CurrencyStandIn currency = SERVER.enableStandIn(CurrencyStandIn.class, "CustomCurrency", PLUGINS, "customcurrency");
        DradaViaPlugin plugin = StandInHost.enable();
        StandInPlayer owner = SERVER.join("Payer");
        FarmBlockData farm = StandInHost.placeFarm(owner, 0, 64, 0);
        owner.setLevel(100);
        // Level 100 and balance 12: the first area upgrade takes 5, leaving 7, which is too little
        // for the next one at 10.
        currency.setBalance(owner.getUniqueId(), 12);
        owner.rightClick(StandInHost.block(0, 64, 0));
        // Slot 10 of the main menu opens the upgrade menu, and slot 11 there raises the area
        // level.
        owner.clickSlot(10, false);

        owner.clickSlot(11, false);
        assertEquals(7, currency.getBalance(owner.getUniqueId()));
        owner.clickSlot(11, false);
        // The refusal still uses the not-enough-levels message, with the cost of 10 formatted by
        // ExperienceUtil.formatCost.
        assertEquals(plugin.message("not-enough-levels", "cost", ExperienceUtil.formatCost(plugin, 10)), lastMessage(owner));
        assertEquals(1, farm.getAreaUpgradeLevel());
        owner.clickSlot(15, false);
        owner.clickSlot(15, true);
        // Neither bonemeal click changes anything: no level is gained and neither the currency
        // balance nor the XP level is charged.
        assertEquals(0, farm.getBonemealUpgradeLevel());
        assertEquals(7, currency.getBalance(owner.getUniqueId()));
        assertEquals(100, owner.getLevel());

        // With PlaceholderAPI disabled, the reload is expected to rewrite the mode to XP.
        SERVER.getPluginManager().disablePlugin(papi);
        SERVER.dispatchCommand(SERVER.getConsoleSender(), "farmblockadmin reload");
        assertEquals("XP", plugin.getSettingsConfig().getString("upgrades.currency.mode"));
        owner.clickSlot(11, true);
        // After the fallback the click shows up in XP levels, going from 100 to 105, while the
        // balance stays at 7.
        assertEquals(105, owner.getLevel());
        assertEquals(7, currency.getBalance(owner.getUniqueId()));
    }
}
