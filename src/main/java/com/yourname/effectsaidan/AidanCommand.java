/*
 * Handles the op-only /aidan command. With the single argument open, it hands the sending player
 * to the GUI manager. With apply <ID> <seconds>, it checks the ID against EffectType keys and the
 * seconds against 1 up to the configured maximum, then asks the effect manager to apply that
 * effect server wide. Any other argument shape prints usage, and tab completion follows the same
 * shapes: subcommands first, then effect keys, then fixed durations. Every collaborator is fetched
 * from the plugin at call time.
 */
package com.yourname.effectsaidan;

import com.yourname.effectsaidan.data.EffectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AidanCommand implements CommandExecutor, TabCompleter {

    private final Effectsaidan plugin;

    public AidanCommand(Effectsaidan plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        plugin.getLogger().info("DEBUG: コマンド実行開始: " + String.join(" ", args));
        // Only ops get past this point; non-ops get a message and a true result, so Bukkit adds no
        // usage text.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "このコマンドを実行する権限がありません。");
            return true;
        }

        // 1. /aidan open コマンド (GUI開く)
        if (args.length == 1 && args[0].equalsIgnoreCase("open")) {
            // Console and command blocks have no inventory to show a GUI in, so only a Player
            // sender reaches the GUI manager.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                plugin.getLogger().info("DEBUG: openコマンド実行。GuiManagerを呼び出し中...");
                plugin.getGuiManager().openEffectSelectionGUI(player);
                plugin.getLogger().info("DEBUG: GuiManager呼び出し完了。");
                return true;
            } else {
                sender.sendMessage(ChatColor.RED + "§cこのコマンドはプレイヤーのみ実行可能です。");
                return true;
            }
        }

        // 2. /aidan apply <ID> <秒数> コマンド (直接付与)
        else if (args.length == 3 && args[0].equalsIgnoreCase("apply")) {
            // The helper's boolean is passed straight back; when it is false, Bukkit also shows
            // the command's registered usage text.
            return handleApplyCommand(sender, args[1], args[2]);
        }

        // 無効なコマンド
        sender.sendMessage(ChatColor.YELLOW + "§e使用方法:");
        // Reached for any other argument count or subcommand, e.g. "/aidan apply HASTE" with only
        // two arguments; label echoes the alias the sender typed.
        sender.sendMessage(ChatColor.WHITE + " /" + label + " open §7- GUIを開き、効果を付与する (プレイヤー専用)");
        sender.sendMessage(ChatColor.WHITE + " /" + label + " apply <ID> <秒数> §7- 直接効果を付与 (OP/コマンドブロック専用)");
        return true;
    }

    private boolean handleApplyCommand(CommandSender sender, String effectId, String durationStr) {
        // The lookup ignores case, so "haste" and "HASTE" both resolve; an unknown ID gives null.
        EffectType type = EffectType.getByKey(effectId);

        if (type == null) {
            sender.sendMessage(ChatColor.RED + "§c無効な効果IDです: " + effectId);
            return false;
        }

        int duration;
        try {
            duration = Integer.parseInt(durationStr);
            // The accepted range is 1 to the configured maximum, inclusive: with a maximum of
            // 3600, "3600" passes and "3601" is refused.
            if (duration <= 0) {
                sender.sendMessage(ChatColor.RED + "§c時間は1秒以上を指定してください。");
                return false;
            }
            int maxDuration = plugin.getConfigManager().getMaxDuration();
            if (duration > maxDuration) {
                sender.sendMessage(ChatColor.RED + "§c最大入力時間 (" + maxDuration + "秒) を超えています。");
                return false;
            }
        } catch (NumberFormatException e) {
            // Reached for non-numeric text such as "10s" and for numbers outside the int range
            // such as "99999999999".
            sender.sendMessage(ChatColor.RED + "§c秒数に無効な値が指定されました。");
            return false;
        }

        // 効果を直接適用
        plugin.getEffectManager().applyServerWideEffect(type, duration);
        sender.sendMessage(ChatColor.GREEN + "§a[Effectsaidan] §fコマンドによりサーバー全体に "
                + type.getDisplayName() + " を " + duration + "秒間適用しました。");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Non-ops get no suggestions, matching the permission check in onCommand.
        if (!sender.isOp()) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            // Lowercased so that "Ap" still matches "apply"; an empty first argument matches both
            // subcommands.
            String input = args[0].toLowerCase();
            List<String> completions = new ArrayList<>();
            if ("open".startsWith(input)) {
                completions.add("open");
            }
            if ("apply".startsWith(input)) {
                completions.add("apply");
            }
            return completions;

        } else if (args.length == 2 && args[0].equalsIgnoreCase("apply")) {
            // 効果ID補完
            String input = args[1].toUpperCase();
            // The input was uppercased and every key is uppercase, so this is a case-insensitive
            // prefix match: "re" yields REGENERATION and RESISTANCE.
            return Arrays.stream(EffectType.values())
                    .map(EffectType::getConfigKey)
                    .filter(key -> key.startsWith(input))
                    .collect(Collectors.toList());

        } else if (args.length == 3 && args[0].equalsIgnoreCase("apply")) {
            // 秒数補完 (例: 3600秒 -> 1時間)
            return Arrays.asList("60", "300", "3600");
        }

        // Four or more arguments, or a second argument after open, get no suggestions.
        return Collections.emptyList();
    }
}
