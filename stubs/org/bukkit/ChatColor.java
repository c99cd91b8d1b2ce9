// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit;

public enum ChatColor {
    /**
     * Only a subset of Bukkit's colors and formats exists here.
     */
    DARK_AQUA('3'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }

    // §コードを取り除く
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)§[0-9a-fk-or]", "");
    }
}
