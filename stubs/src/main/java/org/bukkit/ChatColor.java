// Stand-in for the Bukkit API: the chat colours the plugins use, and '&' code translation.
package org.bukkit;

/**
 * Four colours only; translation keeps the code's case, which Bukkit lowercases.
 */
public enum ChatColor {
    DARK_AQUA('3'), GREEN('a'), RED('c'), RESET('r');

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char alternate, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == alternate && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
            }
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
