// Stand-in for the Bukkit API (the Minecraft server is not rebuilt here): only what the plug-in and the stand-in server call.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    ;

    private static final String CODES = "0-9A-FK-ORa-fk-or";

    /** Removes every section-sign colour or format code. */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00A7[" + CODES + "]", "");
    }

    /** Turns the alternate code character into a section sign where a colour or format code follows it. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[" + CODES + "])", "\u00A7");
    }
}
