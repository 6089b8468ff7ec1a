/*
 * The three upgrade kinds, each tied to a fixed config path string, e.g. SPEED to
 * "upgrades.speed".
 */
package com.dradavia.dradavia.api;

public enum UpgradeType {
    AREA("upgrades.area"),
    SPEED("upgrades.speed"),
    BONEMEAL("upgrades.bonemeal");

    private final String configPath;

    UpgradeType(String configPath) {
        this.configPath = configPath;
    }

    public String configPath() {
        return configPath;
    }
}
