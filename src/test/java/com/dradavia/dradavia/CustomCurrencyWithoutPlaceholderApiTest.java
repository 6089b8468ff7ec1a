/*
 * Asserts that CUSTOM currency mode without PlaceholderAPI stops the plugin during enable, leaving
 * it disabled with no database manager and no DradaViaAPI service registered.
 */
package com.dradavia.dradavia;

import static com.dradavia.dradavia.StandInHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dradavia.dradavia.api.DradaViaAPI;

import org.junit.jupiter.api.Test;

/** Custom currency refuses to start without PlaceholderAPI. */
class CustomCurrencyWithoutPlaceholderApiTest {

    @Test
    void startWithoutPlaceholderApiDisablesThePlugin() throws Exception {
        StandInHost.configure("config.yml", "upgrades.currency.mode", "CUSTOM");
        // Unlike CustomCurrencyTest, no PlaceholderAPI plugin is enabled first.
        DradaViaPlugin plugin = StandInHost.enable();
        assertFalse(plugin.isEnabled());
        assertNull(plugin.getDatabaseManager());
        assertNull(SERVER.getServicesManager().load(DradaViaAPI.class));
    }
}
