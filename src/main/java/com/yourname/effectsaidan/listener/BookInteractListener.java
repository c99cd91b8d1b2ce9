/*
 * Opens the effect selection menu when a player right-clicks, in the air or on a block, while
 * holding an item whose display name exactly equals the book title returned by the plugin's GUI
 * manager. Other actions, an empty hand and items without meta are rejected before the name
 * comparison.
 */
package com.yourname.effectsaidan.listener;

import com.yourname.effectsaidan.Effectsaidan;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class BookInteractListener implements Listener {

    private final Effectsaidan plugin;

    public BookInteractListener(Effectsaidan plugin) {
        this.plugin = plugin;
    }

    /**
     * ネザライトの通帳を持って右クリックすると効果選択GUIを開きます。
     */
    @EventHandler
    public void onBookUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        // The hasItemMeta check comes first so that getItemMeta below is only called on an item
        // that has meta to compare.
        if (item == null || !item.hasItemMeta()) {
            return;
        }

        // 表示名で通帳かどうかを判定
        if (plugin.getGuiManager().getEffectBookTitle().equals(item.getItemMeta().getDisplayName())) {
            plugin.getGuiManager().openEffectSelectionGUI(event.getPlayer());
        }
    }
}
