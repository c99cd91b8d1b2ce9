// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean isOp();
}
