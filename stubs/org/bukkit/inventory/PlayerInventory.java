// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.inventory;

import org.bukkit.Material;

// 36スロット (スロット0が手に持つアイテム)、防具4スロット、オフハンド
public class PlayerInventory extends Inventory {

    private final ItemStack[] armorContents = new ItemStack[4];
    private ItemStack itemInOffHand = new ItemStack(Material.AIR);

    public PlayerInventory() {
        super(36, "インベントリ");
    }

    /**
     * Always slot 0 here; Bukkit uses the player's selected hotbar slot.
     */
    public ItemStack getItemInMainHand() {
        return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getItemInOffHand() {
        return itemInOffHand;
    }

    public ItemStack[] getArmorContents() {
        return armorContents.clone();
    }
}
