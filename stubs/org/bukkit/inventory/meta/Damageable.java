// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.inventory.meta;

public interface Damageable {

    int getDamage();

    void setDamage(int damage);
}
