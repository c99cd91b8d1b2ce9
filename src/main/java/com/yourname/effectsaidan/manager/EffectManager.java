/*
 * Holds the server-wide effect state, at most one active effect per effect type, and turns it into
 * effects on each player. applyServerWideEffect starts an effect, raises its level or adds time to
 * it. A once-per-second scheduler counts every effect down, drops expired ones and reapplies
 * potion effects and the attack modifier to all online players. The custom listener created here
 * reads the same map through getActiveEffect, and its timers are started and stopped together with
 * the scheduler. Levels are stored zero-based and shown to players plus one.
 */
package com.yourname.effectsaidan.manager;

import com.yourname.effectsaidan.Effectsaidan;
import com.yourname.effectsaidan.data.ActiveEffect;
import com.yourname.effectsaidan.data.EffectType;
import com.yourname.effectsaidan.listener.CustomEffectListener;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class EffectManager {

    private final Effectsaidan plugin;
    private final CustomEffectListener customListener;
    /**
     * Keyed by type, so buying the same effect again updates the existing entry instead of adding
     * another.
     */
    private final Map<EffectType, ActiveEffect> activeEffects = new EnumMap<>(EffectType.class);
    private BukkitTask schedulerTask;

    public EffectManager(Effectsaidan plugin) {
        // Creates the custom listener with this manager, so its handlers read this manager's
        // effects, and registers it with the server right away.
        this.plugin = plugin;
        // CustomEffectListenerのインスタンス化時に自身を渡す
        this.customListener = new CustomEffectListener(plugin, this);
        // リスナーを登録する
        plugin.getServer().getPluginManager().registerEvents(this.customListener, plugin); 
        plugin.getLogger().info("EffectManagerが初期化されました。CustomEffectListenerを登録済み。");
    }

    // --------------------------------------------------------------------
    // 時間延長ロジック
    // --------------------------------------------------------------------
    public void applyServerWideEffect(EffectType type, int newDurationSeconds) {
        ActiveEffect currentEffect = activeEffects.get(type);
        
        // Read on every call, so the current configuration value applies.
        int maxLevel = plugin.getConfigManager().getMaxEffectLevel();
        
        if (currentEffect == null) {
            // A new effect starts at its type's default level, and the bought seconds become its
            // whole remaining time.
            int initialLevel = type.getDefaultLevel();
            
            ActiveEffect newEffect = new ActiveEffect(type, initialLevel, newDurationSeconds);
            activeEffects.put(type, newEffect);
            
            Bukkit.broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "[祭壇] " + ChatColor.RESET + ChatColor.WHITE + 
                "サーバー全体に " + type.getDisplayName() + " (Lv." + (initialLevel + 1) + ") が " + newDurationSeconds + "秒間適用されました！");
        
        } else {
            // Once the level reaches the configured maximum, further purchases only add time.
            // Below the maximum, each purchase raises the level by exactly one and rescales the
            // time.
            int currentLevel = currentEffect.getLevel();
            
            // --- 最大レベル到達済みの場合の処理 ---
            if (currentLevel >= maxLevel) {
                // 時間だけを加算
                currentEffect.addTime(newDurationSeconds);
                Bukkit.broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "[祭壇] " + ChatColor.RESET + ChatColor.WHITE + 
                    type.getDisplayName() + " の時間が延長されました！（最大レベル到達）");
                Bukkit.broadcastMessage(ChatColor.YELLOW + "  -> レベル: Lv." + (currentLevel + 1) + " (合計: " + 
                    currentEffect.getRemainingTime() + "秒)");
            
            // --- レベルアップ可能な場合の処理 ---
            } else {
                // レベルアップ
                int newLevel = currentLevel + 1;
                currentEffect.setLevel(newLevel);
                
                // 残り時間と追加時間を新しいレベルで按分して再計算
                int currentRemaining = currentEffect.getRemainingTime();
                // Display levels (stored level plus one) are passed, so the divisor in the formula
                // is never zero.
                int newTotalTime = calculateNewDuration(currentRemaining, currentLevel + 1, newDurationSeconds, newLevel + 1);
                
                currentEffect.setRemainingTime(newTotalTime); // 新しい合計時間をセット
                
                Bukkit.broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "[祭壇] " + ChatColor.RESET + ChatColor.WHITE + 
                    type.getDisplayName() + " が強化されました！");
                Bukkit.broadcastMessage(ChatColor.YELLOW + "  -> レベル: Lv." + (newLevel + 1) + " (合計: " + newTotalTime + "秒)");
            }
        }

        // Pushes the change to players immediately instead of waiting for the next scheduler tick.
        applyEffectsToAllPlayers();
    }
    
    /**
     * 時間延長計算ヘルパーメソッド。
     * X = 新しい表示レベル
     * D_new = (D_old * L_old / X) + (T / X)
     */
    private int calculateNewDuration(int currentRemaining, int currentDisplayLevel, int addedSeconds, int newDisplayLevel) {
        // Remaining time is weighted by the old display level and shared out at the new one. For
        // example, 100 s left at Lv.1 plus 60 s bought, moving to Lv.2, gives 100*1/2 + 60/2 = 80
        // s. Both divisions round down.
        int currentPortion = (currentRemaining * currentDisplayLevel) / newDisplayLevel;
        int addedPortion = addedSeconds / newDisplayLevel;
        return currentPortion + addedPortion;
    }

    // --------------------------------------------------------------------
    // スケジューラー / 効果適用ロジック
    // --------------------------------------------------------------------
    public void startEffectScheduler() {
        // Keeps a single scheduler even if this is called again while it runs.
        if (schedulerTask != null && !schedulerTask.isCancelled()) {
            return;
        }

        schedulerTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Removing through the values view deletes the map entry, so an expired effect
                // vanishes from getActiveEffect and the custom handlers stop acting on it at once.
                activeEffects.values().removeIf(effect -> {
                    effect.decreaseTime();
                    
                    if (effect.getRemainingTime() <= 0) {
                        // The attack modifier has no expiry time of its own, so it must be
                        // stripped from online players when this effect ends.
                        if (effect.getType() == EffectType.ATTACK_BOOST) {
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                customListener.removeAttackModifier(player);
                            }
                        }
                        Bukkit.broadcastMessage(ChatColor.RED + "" + ChatColor.BOLD + "[祭壇] " + ChatColor.RESET + ChatColor.WHITE + 
                            "サーバー全体に適用されていた " + effect.getType().getDisplayName() + " の効果が切れました。");
                        return true;
                    }
                    return false;
                });

                // Runs after expiry, so only effects still active are refreshed.
                applyEffectsToAllPlayers(); 
            }
        }.runTaskTimer(plugin, 20L, 20L); 
        
        // ★ customListener.startTasks()を呼び出して、満腹度と自動修復タスクを開始させる
        customListener.startTasks();
        plugin.getLogger().info("EffectSchedulerを開始しました。");
    }

    private void applyEffectsToAllPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (ActiveEffect activeEffect : activeEffects.values()) {
                EffectType type = activeEffect.getType();
                
                if (type.getPotionType() != null) {
                    PotionEffectType potionType = type.getPotionType();
                    // The stored level is used directly as the amplifier, so level 0 gives potion
                    // level I.
                    int level = activeEffect.getLevel();
                    
                    int durationTicks;
                    boolean ambient;
                    boolean particles;
                    boolean icon;
                    
                    // Night vision, water breathing and fire resistance get 400 ticks with no
                    // icon, and every other potion type gets 40 ticks with an icon. Because this
                    // runs every 20 ticks, the potion lingers at most 20 or 2 seconds after the
                    // server-wide effect ends.
                    boolean isVisualEffect = type == EffectType.NIGHT_VISION 
                                          || type == EffectType.WATER_BREATHING 
                                          || type == EffectType.FIRE_RESISTANCE;

                    if (isVisualEffect) {
                        // 視覚系効果の設定 (時間は長め、アイコンは非表示)
                        durationTicks = 400; 
                        ambient = true;      // ★アンビエント効果として扱う
                        particles = false;   // ★パーティクルを表示しない
                        icon = false;        // ★アイコンを非表示
                    } else {
                        // 非視覚系効果の設定 (短時間に設定する)
                        durationTicks = 40;
                        ambient = true;   
                        particles = false;   
                        icon = true;         // アイコンは表示
                    }

                    // Removing first lets the new effect replace whatever effect of this type the
                    // player already has, whatever its level or remaining time.
                    player.removePotionEffect(potionType); 
                    
                    player.addPotionEffect(new PotionEffect(
                        potionType, 
                        durationTicks, 
                        level, 
                        ambient, 
                        particles, 
                        icon
                    ));
                }
                
                // Called every second for each player, relying on updateAttackModifier to replace
                // the modifier rather than stack it.
                if (type == EffectType.ATTACK_BOOST) {
                    customListener.updateAttackModifier(player);
                }
            }
        }
    }
    
    public void stopEffectScheduler() {
        // ★ customListener.stopTasks()を呼び出して、満腹度と自動修復タスクを停止させる
        if (schedulerTask != null && !schedulerTask.isCancelled()) {
            schedulerTask.cancel();
        }
        if (customListener != null) {
            customListener.stopTasks(); 
        }
        // すべてのプレイヤーから攻撃ダメージ修正を削除
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Takes the modifier off online players so it does not outlast the scheduler.
            customListener.removeAttackModifier(player);
        }
        plugin.getLogger().info("EffectSchedulerを停止しました。");
    }
    
    public ActiveEffect getActiveEffect(EffectType type) {
        return activeEffects.get(type);
    }
    
    /**
     * Gives a joining player the current potion effects and attack modifier without waiting for
     * the next tick. Unlike the scheduler, it does not remove existing potion effects first.
     */
    public void onPlayerJoin(Player player) {
        for (ActiveEffect activeEffect : activeEffects.values()) {
            EffectType type = activeEffect.getType();
            
            if (type.getPotionType() != null) {
                PotionEffectType potionType = type.getPotionType();
                int level = activeEffect.getLevel();
                
                int durationTicks;
                boolean ambient;
                boolean particles;
                boolean icon;
                
                boolean isVisualEffect = type == EffectType.NIGHT_VISION 
                                      || type == EffectType.WATER_BREATHING 
                                      || type == EffectType.FIRE_RESISTANCE;

                if (isVisualEffect) {
                    durationTicks = 400;
                    ambient = true;
                    particles = false;
                    icon = false;
                } else {
                    durationTicks = 40;
                    ambient = true;
                    particles = false;
                    icon = true;
                }

                player.addPotionEffect(new PotionEffect(
                    potionType, 
                    durationTicks, 
                    level, 
                    ambient, 
                    particles, 
                    icon
                ));
            }
            
            if (type == EffectType.ATTACK_BOOST) {
                customListener.updateAttackModifier(player);
            }
        }
    }

    public void onPlayerQuit(Player player) {
        // Strips the attack modifier from a leaving player. onPlayerJoin adds it back if the
        // effect is still active.
        customListener.removeAttackModifier(player);
    }
}
