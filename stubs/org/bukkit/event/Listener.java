// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.event;

public interface Listener {
}
