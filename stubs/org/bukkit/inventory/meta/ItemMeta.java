// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

// 表示名、説明文、損傷値を持つメタ (どのアイテムでも Damageable)
public class ItemMeta implements Damageable, Cloneable {

    private String displayName;
    private List<String> lore;
    private int damage;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.damage = damage;
        return copy;
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : " \"" + displayName + "\"") + (damage > 0 ? " 損傷:" + damage : "");
    }
}
