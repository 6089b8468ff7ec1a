package com.dradavia.dradavia.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class MessageUtility {

    private static final char SECTION_SIGN = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";

    private MessageUtility() {
    }

    /**
     * Turns {@code &} followed by a colour or format code (0-9, a-f, k-o, r, either case) into the
     * {@code §} legacy code with the code lower-cased, e.g. {@code "&AZöld &lvastag"} becomes
     * {@code "§aZöld §lvastag"}. Any other {@code &} is kept as it is.
     */
    public static String formatMessage(String text) {
        char[] chars = text.toCharArray();
        // The loop stops one short of the end, so a trailing '&' has no code after it and is kept.
        for (int index = 0; index < chars.length - 1; index++) {
            // e.g. "&&a" becomes "&§a": the first '&' is not followed by a code.
            if (chars[index] == '&' && CODES.indexOf(chars[index + 1]) >= 0) {
                chars[index] = SECTION_SIGN;
                chars[index + 1] = Character.toLowerCase(chars[index + 1]);
            }
        }
        return new String(chars);
    }

    public static Component asComponent(String text) {
        // & codes are converted first so that they are read along with any § codes already in the
        // text.
        return LegacyComponentSerializer.legacySection().deserialize(formatMessage(text));
    }
}
