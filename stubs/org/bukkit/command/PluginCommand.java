// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

// plugin.yml で宣言されたコマンド
public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(JavaPlugin plugin, String usage) {
        this.plugin = plugin;
        this.usage = usage;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    // 実行結果が false のときは plugin.yml の usage を送る
    public void execute(CommandSender sender, String label, String[] args) {
        // Sends a message for a disabled plugin where Bukkit throws, and skips Bukkit's permission
        // check.
        if (!plugin.isEnabled() || executor == null) {
            sender.sendMessage("プラグイン " + plugin.getName() + " が無効のため /" + label + " は実行できません。");
        } else if (!executor.onCommand(sender, this, label, args) && !usage.isEmpty()) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled() || completer == null) {
            return Collections.emptyList();
        }
        return completer.onTabComplete(sender, this, label, args);
    }
}
