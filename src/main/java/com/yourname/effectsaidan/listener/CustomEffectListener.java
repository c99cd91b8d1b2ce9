/*
 * Carries out the server-wide effects that are not plain potion effects, looking each one up in
 * the effect manager whenever it is needed. Event handlers scale experience, block drops, mob loot
 * and emerald finds. Two repeating tasks top up hunger and repair gear, and the attack boost is an
 * attribute modifier that the effect manager adds and removes for each player. An effect that is
 * absent from the manager turns its handler into a no-op. startTasks must be called before the
 * repeating work runs, and stopTasks cancels it.
 */
package com.yourname.effectsaidan.listener;

import com.yourname.effectsaidan.Effectsaidan;
import com.yourname.effectsaidan.data.ActiveEffect;
import com.yourname.effectsaidan.data.EffectType;
import com.yourname.effectsaidan.manager.EffectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class CustomEffectListener implements Listener {

    private final Effectsaidan plugin;
    private final EffectManager effectManager;

    /**
     * Handles to the repeating tasks, kept so that startTasks does not schedule a second copy and
     * stopTasks can cancel them.
     */
    private BukkitTask saturationTask;
    private BukkitTask autoRepairTask; // 自動修復タスク
    
    // 攻撃バフ用の効果ID。ゲーム内で固有のUUIDを使用します。
    private final UUID ATTACK_MODIFIER_UUID = UUID.fromString("11451400-0000-0000-0000-000000000000"); 

    public CustomEffectListener(Effectsaidan plugin, EffectManager effectManager) {
        this.plugin = plugin;
        this.effectManager = effectManager;
    }
    
    public void startTasks() {
        startSaturationTask();
        startAutoRepairTask();
    }

    // --- 経験値ブースト ---
    @EventHandler
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        ActiveEffect effect = effectManager.getActiveEffect(EffectType.EXP_BOOST);
        if (effect != null) {
            // レベルに応じた倍率を適用
            int multiplier = 2 + effect.getLevel(); // 倍率は 2 + レベル
            // Level 0 gives a multiplier of 2, so a 5-point orb grants 10, and level 2 gives 4,
            // turning 5 into 20.
            event.setAmount(event.getAmount() * multiplier);
        }
    }

    // --- 満腹度常時固定 ---
    private void startSaturationTask() {
        // Prevents a second timer when startTasks runs again while the task is still live.
        if (saturationTask != null && !saturationTask.isCancelled()) return;

        // Runs every 20 ticks after a 20-tick delay. The effect is looked up on each run, so the
        // task keeps running and does nothing while the effect is off.
        saturationTask = new BukkitRunnable() {
            @Override
            public void run() {
                ActiveEffect effect = effectManager.getActiveEffect(EffectType.SATURATION);
                if (effect == null) return;
                
                // プレイヤーが空腹の場合に回復
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.getFoodLevel() < 20) {
                        // Each run adds one food point and half a saturation point per player, and
                        // adds nothing to either value once it is at or above 20.
                        player.setFoodLevel(player.getFoodLevel() + 1); 
                    }
                    if (player.getSaturation() < 20.0f) {
                        player.setSaturation(player.getSaturation() + 0.5f);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); 
    }
    
    /**
     * Cancels only tasks that exist and are still live, so calling it before startTasks or twice
     * does nothing extra.
     */
    public void stopTasks() {
        if (saturationTask != null && !saturationTask.isCancelled()) {
            saturationTask.cancel();
        }
        if (autoRepairTask != null && !autoRepairTask.isCancelled()) {
            autoRepairTask.cancel();
        }
    }

    // --- 攻撃 +I（2倍に増加） ---
    public void updateAttackModifier(Player player) {
        ActiveEffect effect = effectManager.getActiveEffect(EffectType.ATTACK_BOOST);
        // Removing first means the once-per-second calls from the effect manager replace the
        // modifier instead of stacking copies, and an inactive effect leaves no modifier behind.
        removeAttackModifier(player);

        if (effect != null) {
            AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
            if (attribute == null) return;
            
            // 現在の基本ダメージに、ブースト倍率をかけて追加ダメージを計算
            double baseDamage = attribute.getBaseValue();
            // Lv.0 (+I) の場合: 倍率は (1 + Level). Level 0 -> 1倍の追加ボーナス (合計2倍)
            double extraDamage = baseDamage * (1 + effect.getLevel()); 
            
            AttributeModifier modifier = new AttributeModifier(
                ATTACK_MODIFIER_UUID,
                "aidan_attack_boost",
                extraDamage,
                AttributeModifier.Operation.ADD_NUMBER
            );
            attribute.addModifier(modifier);
        }
    }
    
    public void removeAttackModifier(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (attribute == null) return;

        for (AttributeModifier modifier : attribute.getModifiers()) {
            // Only the modifier carrying this listener's ID is removed, and the loop stops at the
            // first match.
            if (modifier.getUniqueId().equals(ATTACK_MODIFIER_UUID)) {
                attribute.removeModifier(modifier);
                break;
            }
        }
    }

    // --- ドロップ率ブースト (ブロックドロップに適用) 
    @EventHandler
    public void onBlockDropItem(BlockDropItemEvent event) {
        ActiveEffect effect = effectManager.getActiveEffect(EffectType.DROP_RATE_BOOST); 
        if (effect != null) {
            int multiplier = 2 + effect.getLevel();
            List<Item> drops = event.getItems();
            
            // 既存のドロップをコピーして、倍率分だけ追加ドロップをスポーン
            for (Item droppedItem : drops) {
                ItemStack originalStack = droppedItem.getItemStack();
                
                // Each drop gets multiplier minus one extra copies spawned at the block, so level
                // 0 doubles it and level 1 triples it. The original item entities are left as they
                // are.
                for (int i = 0; i < multiplier - 1; i++) {
                    event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), originalStack.clone());
                }
            }
        }
    }
    
    // --- Mobドロップ率ブースト (Mobドロップに適用) ---
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        ActiveEffect effect = effectManager.getActiveEffect(EffectType.MOB_LOOT_BOOST); 
        if (effect == null) return;
        
        // Deaths with no killing player get no bonus.
        if (event.getEntity().getKiller() == null) return; 
        
        // The same multiplier scales loot and experience: at level 1 one stack becomes three and 7
        // experience becomes 21.
        int multiplier = 2 + effect.getLevel(); // 倍率は 2 + レベル
        
        // ドロップリストを倍増させる
        List<ItemStack> originalDrops = new ArrayList<>(event.getDrops());
        
        for (ItemStack drop : originalDrops) {
            for (int i = 0; i < multiplier - 1; i++) {
                event.getDrops().add(drop.clone());
            }
        }
        
        // 経験値も倍増
        event.setDroppedExp(event.getDroppedExp() * multiplier);
    }

    
    // --- エメラルド発見率アップ (鉱石破壊に適用) ---
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        ActiveEffect effect = effectManager.getActiveEffect(EffectType.EMERALD_FINDER);
        if (effect == null) return;

        Material type = event.getBlock().getType();
        
        // Only ore blocks qualify, including their deepslate variants. Every other block skips the
        // emerald roll.
        if (type == Material.COAL_ORE || type == Material.DEEPSLATE_COAL_ORE ||
            type == Material.IRON_ORE || type == Material.DEEPSLATE_IRON_ORE ||
            type == Material.COPPER_ORE || type == Material.DEEPSLATE_COPPER_ORE ||
            type == Material.GOLD_ORE || type == Material.DEEPSLATE_GOLD_ORE ||
            type == Material.REDSTONE_ORE || type == Material.DEEPSLATE_REDSTONE_ORE ||
            type == Material.LAPIS_ORE || type == Material.DEEPSLATE_LAPIS_ORE ||
            type == Material.DIAMOND_ORE || type == Material.DEEPSLATE_DIAMOND_ORE ||
            type == Material.EMERALD_ORE || type == Material.DEEPSLATE_EMERALD_ORE) {
            
            // 確率は 5% + レベル × 3%
            int chance = 5 + (effect.getLevel() * 3); 
            
            // Math.random()*100 lies in [0,100), so a chance of 5 succeeds on about one break in
            // twenty, and level 3 raises it to 14 percent. The emerald is spawned in addition to
            // the block's normal drops.
            if (Math.random() * 100 < chance) {
                event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), new ItemStack(Material.EMERALD, 1));
                
                // Only about one find in ten is announced to the player.
                if (Math.random() < 0.1) {
                    event.getPlayer().sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "[祭壇] " + ChatColor.RESET + ChatColor.WHITE + "エメラルドを発見！");
                }
            }
        }
    }

    // --- 自動修復 ---
    private void startAutoRepairTask() {
        if (autoRepairTask != null && !autoRepairTask.isCancelled()) return;

        // Runs every 100 ticks after a 100-tick delay. It repairs each online player's main hand,
        // worn armour and off hand by 1 plus the effect level in durability points.
        autoRepairTask = new BukkitRunnable() {
            @Override
            public void run() {
                ActiveEffect effect = effectManager.getActiveEffect(EffectType.AUTO_REPAIR); 
                if (effect == null) return;
                
                int repairAmount = 1 + effect.getLevel(); // 修復量は 1 + レベル
                
                for (Player player : Bukkit.getOnlinePlayers()) {
                    repairItem(player.getInventory().getItemInMainHand(), repairAmount);
                    
                    // 防具の修復
                    ItemStack[] armor = player.getInventory().getArmorContents();
                    for (ItemStack piece : armor) {
                        // Empty armour slots can come back as null and are skipped here.
                        if (piece != null) {
                            repairItem(piece, repairAmount);
                        }
                    }
                    
                    repairItem(player.getInventory().getItemInOffHand(), repairAmount);
                }
            }
        }.runTaskTimer(plugin, 100L, 100L); 
    }

    private void repairItem(ItemStack item, int amount) {
        // Null items, air and items without durability are ignored, so the caller may pass any
        // slot.
        if (item == null || item.getType() == Material.AIR || item.getType().getMaxDurability() <= 0) return;

        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable)) return;
        
        Damageable damageable = (Damageable) meta;
        int damage = damageable.getDamage();
        if (damage > 0) {
            damageable.setDamage(Math.max(0, damage - amount));
            // The meta from getItemMeta is a copy, so the lowered damage only takes effect once it
            // is written back. Damage never drops below 0: 3 damage repaired by 5 ends at 0.
            item.setItemMeta(meta);
        }
    }
}
