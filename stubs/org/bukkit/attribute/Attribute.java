// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.attribute;

/**
 * Bukkit defines many more attributes.
 */
public enum Attribute {
    GENERIC_ATTACK_DAMAGE
}
