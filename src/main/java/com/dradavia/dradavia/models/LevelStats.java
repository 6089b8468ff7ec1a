/*
 * Derived farm figures; offsets span farmSize blocks around the center: size 5 gives -2..2, size 6
 * gives -3..2.
 */
package com.dradavia.dradavia.models;

public record LevelStats(int farmSize, int operationsPerCycle, double bonemealChance, int bonemealTargets) {

    public int minOffset() {
        return -(farmSize / 2);
    }

    public int maxOffset() {
        return minOffset() + farmSize - 1;
    }
}
