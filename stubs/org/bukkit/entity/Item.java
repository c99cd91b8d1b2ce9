// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

// 地面に落ちたアイテム
public interface Item {

    ItemStack getItemStack();
}
