// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.potion;

public enum PotionEffectType {
    /**
     * Unlike Bukkit, which defines many more types, only these ten exist here.
     */
    REGENERATION, RESISTANCE, HASTE, SPEED, NIGHT_VISION, WATER_BREATHING, FIRE_RESISTANCE, JUMP_BOOST, LUCK, INVISIBILITY
}
