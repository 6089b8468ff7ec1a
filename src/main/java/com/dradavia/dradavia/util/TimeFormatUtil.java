/*
 * Turns a count of seconds into text made of day, hour, minute and second parts. Unit labels are
 * read from the plugin's messages configuration on each call, and units whose count is zero are
 * left out.
 */
package com.dradavia.dradavia.util;

import com.dradavia.dradavia.DradaViaPlugin;

import java.util.ArrayList;
import java.util.List;

public final class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    public static String formatDuration(DradaViaPlugin plugin, long totalSeconds) {
        // Negative input is clamped to zero.
        long remaining = Math.max(0L, totalSeconds);

        // For example, 90061 seconds gives 1 day with 3661 left, then 1 hour with 61 left, then 1
        // minute and 1 second.
        long dayQuantity = remaining / 86400L;
        remaining %= 86400L;

        long hourQuantity = remaining / 3600L;
        remaining %= 3600L;

        long minuteQuantity = remaining / 60L;
        remaining %= 60L;

        String dayLabel = plugin.getMessagesConfig().getString("time-format.day", "nap");
        String hourLabel = plugin.getMessagesConfig().getString("time-format.hour", "ora");
        String minuteLabel = plugin.getMessagesConfig().getString("time-format.minute", "perc");
        String secondLabel = plugin.getMessagesConfig().getString("time-format.second", "masodperc");

        List<String> parts = new ArrayList<>();
        if (dayQuantity > 0) {
            parts.add(dayQuantity + " " + dayLabel);
        }
        if (hourQuantity > 0) {
            parts.add(hourQuantity + " " + hourLabel);
        }
        if (minuteQuantity > 0) {
            parts.add(minuteQuantity + " " + minuteLabel);
        }
        // Seconds appear when nonzero or when every larger unit was zero, so an input of 0 gives
        // "0" plus the second label rather than an empty string.
        if (remaining > 0 || parts.isEmpty()) {
            parts.add(remaining + " " + secondLabel);
        }

        return String.join(" ", parts);
    }

}
