/*
 * Relays each join and quit event's player to the plugin's effect manager and keeps no state of
 * its own.
 */
package com.yourname.effectsaidan.listener;

import com.yourname.effectsaidan.Effectsaidan;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerConnectionListener implements Listener {

    private final Effectsaidan plugin;

    public PlayerConnectionListener(Effectsaidan plugin) {
        this.plugin = plugin;
    }

    // 参加したプレイヤーに現在有効な効果をすぐに付与
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getEffectManager().onPlayerJoin(event.getPlayer());
    }

    // 退出するプレイヤーから攻撃ダメージ修正を削除
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getEffectManager().onPlayerQuit(event.getPlayer());
    }
}
