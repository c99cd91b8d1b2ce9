// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.entity;

// 倒されたモブ (倒したプレイヤーだけを持つ)
public interface LivingEntity {

    Player getKiller();
}
