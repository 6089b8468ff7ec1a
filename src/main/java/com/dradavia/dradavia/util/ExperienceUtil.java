/*
 * Prices upgrades and charges or pays players in one of two currencies chosen by the
 * upgrades.currency.mode setting: vanilla experience levels, or, in CUSTOM mode, an external
 * balance read through a PlaceholderAPI placeholder and changed by running configured console
 * commands. getUpgradeCost reads a per-level price from the settings config, or evaluates a cost
 * formula with the nested ExpressionParser. Callers then check and charge with hasEnoughLevels and
 * takeLevels, or use tryTakeLevels and tryGiveLevels, which report whether the change went
 * through. Every currency call rereads the mode from the settings config, so a changed setting
 * applies on the next call.
 */
package com.dradavia.dradavia.util;

import com.dradavia.dradavia.DradaViaPlugin;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ExperienceUtil {

    private ExperienceUtil() {
    }

    /**
     * Tries three fixed-price keys in order, cost.values.N, then cost.fixed.N, then costs.N, and
     * the first one present wins; for path "a" and level 3 the first lookup is "a.cost.values.3".
     * A present key holding a non-numeric value reads as Integer.MAX_VALUE, negatives become 0,
     * and with neither a price nor a formula the result is Integer.MAX_VALUE.
     */
    public static int getUpgradeCost(DradaViaPlugin plugin, String path, int targetLevel) {
        if (plugin.getSettingsConfig().contains(path + ".cost.values." + targetLevel)) {
            return Math.max(0, plugin.getSettingsConfig().getInt(path + ".cost.values." + targetLevel, Integer.MAX_VALUE));
        }
        if (plugin.getSettingsConfig().contains(path + ".cost.fixed." + targetLevel)) {
            return Math.max(0, plugin.getSettingsConfig().getInt(path + ".cost.fixed." + targetLevel, Integer.MAX_VALUE));
        }
        if (plugin.getSettingsConfig().contains(path + ".costs." + targetLevel)) {
            return Math.max(0, plugin.getSettingsConfig().getInt(path + ".costs." + targetLevel, Integer.MAX_VALUE));
        }

        String formula = plugin.getSettingsConfig().getString(path + ".cost.formula", "");
        if (!formula.isBlank()) {
            // Placeholders are substituted before parsing, so "5*{next-level}+{current-level}" at
            // level 3 becomes "5*3+2" and evaluates to 17; a malformed formula throws from the
            // parser and the exception reaches the caller.
            double value = new ExpressionParser(applyVariables(formula, targetLevel)).parse();
            // Rounds half up and clamps at zero and Integer.MAX_VALUE, so a formula giving -4.6
            // costs 0, 12.5 costs 13, and one past the int range or infinite cannot be afforded.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, Math.round(value)));
        }

        return Integer.MAX_VALUE;
    }

    public static boolean hasEnoughLevels(DradaViaPlugin plugin, Player player, int amount) {
        // In CUSTOM mode the balance comes from the placeholder and is 0 without PlaceholderAPI,
        // so only amounts of 0 or less pass; any other mode value, including an unknown one,
        // compares against the player's experience level.
        return switch (getCurrencyMode(plugin)) {
            case "CUSTOM" -> getCustomCurrencyBalance(plugin, player) >= amount;
            default -> player.getLevel() >= amount;
        };
    }

    /**
     * Does no balance check: XP mode floors the level at 0, and CUSTOM mode runs the take command
     * with its built-in default template and ignores whether the command succeeded.
     */
    public static void takeLevels(DradaViaPlugin plugin, Player player, int amount) {
        switch (getCurrencyMode(plugin)) {
            case "CUSTOM" -> takeCustomCurrency(plugin, player, amount);
            default -> player.setLevel(Math.max(0, player.getLevel() - amount));
        }
    }

    /**
     * A negative amount lowers the level in XP mode, with the result floored at 0; CUSTOM mode
     * runs the add command whatever the amount.
     */
    public static void giveLevels(DradaViaPlugin plugin, Player player, int amount) {
        switch (getCurrencyMode(plugin)) {
            case "CUSTOM" -> addCustomCurrency(plugin, player, amount);
            default -> player.setLevel(Math.max(0, player.getLevel() + amount));
        }
    }

    /**
     * Returns true only when the charge was applied: negative amounts and short balances fail, and
     * zero succeeds without touching anything.
     */
    public static boolean tryTakeLevels(DradaViaPlugin plugin, Player player, int amount) {
        if (amount < 0 || !hasEnoughLevels(plugin, player, amount)) {
            return false;
        }
        if (amount == 0) {
            return true;
        }

        if ("CUSTOM".equals(getCurrencyMode(plugin))) {
            // Unlike takeLevels, this path has no default command template, so a blank
            // take-command or a missing PlaceholderAPI makes the charge fail.
            return hasPlaceholderApi() && dispatchCurrencyCommand(plugin, player, amount, "take-command");
        }

        // No flooring here, because the balance check above already ensured the level covers the
        // amount.
        player.setLevel(player.getLevel() - amount);
        return true;
    }

    public static boolean tryGiveLevels(DradaViaPlugin plugin, Player player, int amount) {
        if (amount < 0) {
            return false;
        }
        if (amount == 0) {
            return true;
        }

        if ("CUSTOM".equals(getCurrencyMode(plugin))) {
            return hasPlaceholderApi() && dispatchCurrencyCommand(plugin, player, amount, "add-command");
        }

        // Widening to long keeps the sum from wrapping: a level of 2147483000 plus 1000 exceeds
        // Integer.MAX_VALUE, so the grant is refused instead of setting a negative level.
        if ((long) player.getLevel() + amount > Integer.MAX_VALUE) {
            return false;
        }
        player.setLevel(player.getLevel() + amount);
        return true;
    }

    /**
     * Returns what Bukkit.dispatchCommand reports for the console command, and a blank configured
     * command fails before anything is dispatched.
     */
    private static boolean dispatchCurrencyCommand(DradaViaPlugin plugin, Player player, int amount, String key) {
        String command = plugin.getSettingsConfig().getString("upgrades.currency." + key, "");
        if (command.isBlank()) {
            return false;
        }

        // For a player named P and amount 30, the template "pay take %player% %amount%" becomes
        // "pay take P 30".
        command = command.replace("%player%", player.getName())
                .replace("%amount%", String.valueOf(amount));
        return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    /**
     * An explicit upgrades.currency.name overrides the mode-based default of "Custom Currency" or
     * "XP".
     */
    public static String getCurrencyName(DradaViaPlugin plugin) {
        return plugin.getSettingsConfig().getString("upgrades.currency.name",
                "CUSTOM".equals(getCurrencyMode(plugin)) ? "Custom Currency" : "XP");
    }

    /**
     * With no configured name in XP mode, 30 gives "30 XP".
     */
    public static String formatCost(DradaViaPlugin plugin, int amount) {
        return amount + " " + getCurrencyName(plugin);
    }

    /**
     * True exactly when the mode is CUSTOM, the only mode whose balance and charges go through
     * PlaceholderAPI.
     */
    public static boolean requiresPlaceholderApi(DradaViaPlugin plugin) {
        return "CUSTOM".equals(getCurrencyMode(plugin));
    }

    public static boolean hasPlaceholderApi() {
        return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    /**
     * Uppercased with Locale.ROOT so "custom" and "Custom" both select CUSTOM regardless of the
     * server's default locale.
     */
    private static String getCurrencyMode(DradaViaPlugin plugin) {
        return plugin.getSettingsConfig().getString("upgrades.currency.mode", "XP").toUpperCase(Locale.ROOT);
    }

    private static double getCustomCurrencyBalance(DradaViaPlugin plugin, Player player) {
        if (!hasPlaceholderApi()) {
            return 0.0D;
        }

        // The placeholder is expanded for this player and the resulting text parsed; text that
        // isn't a number, such as a placeholder left unexpanded, counts as a balance of 0.
        String placeholder = plugin.getSettingsConfig().getString("upgrades.currency.placeholder", "%custom_currency%");
        String raw = PlaceholderAPI.setPlaceholders(player, placeholder);
        return parseNumber(raw);
    }

    private static void takeCustomCurrency(DradaViaPlugin plugin, Player player, int amount) {
        String command = plugin.getSettingsConfig().getString("upgrades.currency.take-command",
                "customcurrency take %player% %amount%");
        command = command.replace("%player%", player.getName())
                .replace("%amount%", String.valueOf(amount));

        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    private static void addCustomCurrency(DradaViaPlugin plugin, Player player, int amount) {
        String command = plugin.getSettingsConfig().getString("upgrades.currency.add-command",
                "customcurrency add %player% %amount%");
        command = command.replace("%player%", player.getName())
                .replace("%amount%", String.valueOf(amount));

        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    /**
     * {current-level} is the level before the target, floored at 0, so target 1 and target 0 both
     * give 0; {next-level} and {target-level} receive the same value.
     */
    private static String applyVariables(String formula, int targetLevel) {
        int currentLevel = Math.max(0, targetLevel - 1);
        return formula
                .replace("{current-level}", String.valueOf(currentLevel))
                .replace("{next-level}", String.valueOf(targetLevel))
                .replace("{target-level}", String.valueOf(targetLevel));
    }

    /**
     * Strips thousands separators and spaces before parsing, so "1,234.50" reads as 1234.5; null,
     * empty or unparseable text gives 0.
     */
    private static double parseNumber(String raw) {
        if (raw == null) {
            return 0.0D;
        }

        String cleaned = raw.trim()
                .replace(",", "")
                .replace(" ", "");
        if (cleaned.isEmpty()) {
            return 0.0D;
        }

        try {
            return Double.parseDouble(cleaned);
        } catch (NumberFormatException ignored) {
            return 0.0D;
        }
    }

    /**
     * Recursive-descent evaluator whose methods share one cursor, index: expression handles + and
     * -, term handles * and /, factor handles parentheses and numbers, giving the usual precedence
     * with left-to-right evaluation, so "2+3*4" is 14 and "10-2-3" is 5.
     */
    private static final class ExpressionParser {
        private final String input;
        private int index;

        private ExpressionParser(String input) {
            // Spaces are removed up front so no parsing method ever has to skip whitespace.
            this.input = input.replace(" ", "");
        }

        private double parse() {
            double value = parseExpression();
            // Leftover characters mean part of the text didn't fit the grammar, such as the
            // trailing x in "2x".
            if (index < input.length()) {
                throw new IllegalArgumentException("Invalid cost formula: " + input);
            }
            return value;
        }

        private double parseExpression() {
            double value = parseTerm();
            while (index < input.length()) {
                char operator = input.charAt(index);
                if (operator != '+' && operator != '-') {
                    break;
                }
                index++;
                double next = parseTerm();
                value = operator == '+' ? value + next : value - next;
            }
            return value;
        }

        private double parseTerm() {
            double value = parseFactor();
            while (index < input.length()) {
                char operator = input.charAt(index);
                if (operator != '*' && operator != '/') {
                    break;
                }
                index++;
                double next = parseFactor();
                // Division is in doubles, so dividing by zero gives infinity rather than an
                // exception, and the caller's clamp then applies.
                value = operator == '*' ? value * next : value / next;
            }
            return value;
        }

        private double parseFactor() {
            if (index < input.length() && input.charAt(index) == '(') {
                index++;
                double value = parseExpression();
                // The closing parenthesis is consumed only if present, so "(2+3" still evaluates
                // to 5.
                if (index < input.length() && input.charAt(index) == ')') {
                    index++;
                }
                return value;
            }

            int start = index;
            // A sign is read only directly before digits, so "-3" parses, while a sign before a
            // parenthesis leaves a sign-only substring that Double.parseDouble rejects with
            // NumberFormatException.
            if (index < input.length() && (input.charAt(index) == '+' || input.charAt(index) == '-')) {
                index++;
            }
            while (index < input.length() && (Character.isDigit(input.charAt(index)) || input.charAt(index) == '.')) {
                index++;
            }
            return Double.parseDouble(input.substring(start, index));
        }
    }
}
