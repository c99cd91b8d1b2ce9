/*
 * Reads the plugin's configuration once, in the constructor, into fields: maximum duration,
 * whether a negative balance is allowed, maximum effect level, and a cost multiplier for each
 * effect type. Later changes to the configuration are not reflected in these fields.
 */
package com.yourname.effectsaidan.manager;

import com.yourname.effectsaidan.Effectsaidan;
import com.yourname.effectsaidan.data.EffectType;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final Effectsaidan plugin;
    private final FileConfiguration config;
    private final Map<EffectType, Double> costMultipliers = new HashMap<>();
    private int maxDuration;
    private boolean allowNegativeBalance;
    private int maxEffectLevel;

    public ConfigManager(Effectsaidan plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        loadConfig();
    }

    private void loadConfig() {
        // Missing keys fall back to 3600 and false.
        this.maxDuration = config.getInt("MAX_DURATION", 3600);
        this.allowNegativeBalance = config.getBoolean("ALLOW_NEGATIVE_BALANCE", false);
        
        // ★ MAX_EFFECT_LEVEL を読み込み (デフォルト: 4)
        this.maxEffectLevel = config.getInt("MAX_EFFECT_LEVEL", 4); 
        
        if (config.isConfigurationSection("EFFECT_COSTS")) {
            // Every effect type gets an entry, taken from its key under EFFECT_COSTS or else from
            // its own default.
            for (EffectType type : EffectType.values()) {
                // configKeyを使って設定値を取得
                // もしconfig.ymlにその項目がなければ、EffectType.javaのデフォルト値を使用
                double multiplier = config.getDouble("EFFECT_COSTS." + type.getConfigKey(), type.getDefaultCostMultiplier());
                costMultipliers.put(type, multiplier);
            }
        } else {
            plugin.getLogger().warning("config.yml に EFFECT_COSTS セクションが見つかりませんでした。デフォルト値を使用します。");
            for (EffectType type : EffectType.values()) {
                costMultipliers.put(type, type.getDefaultCostMultiplier()); // デフォルト値をセット
            }
        }
    }

    /**
     * Returns the multiplier that was loaded for this type.
     */
    public double getCostMultiplier(EffectType type) {
        return costMultipliers.getOrDefault(type, type.getDefaultCostMultiplier());
    }
    
    public int getMaxDuration() {
        return maxDuration;
    }

    public boolean isAllowNegativeBalance() {
        return allowNegativeBalance;
    }
    
    // 祭壇の最大レベルを取得
    public int getMaxEffectLevel() {
        // Highest zero-based level an effect can reach. The effect manager shows levels plus one,
        // so the default of 4 appears as Lv.5.
        return maxEffectLevel;
    }
}
