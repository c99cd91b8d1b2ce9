// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.command;

/**
 * This is empty, unlike Bukkit's Command.
 */
public abstract class Command {
}
