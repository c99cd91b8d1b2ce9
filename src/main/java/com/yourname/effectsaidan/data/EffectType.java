/*
 * Fixed catalogue of effects. Each constant pairs a key used for lookup and tab completion, a
 * Japanese display name, a default multiplier, an optional Bukkit potion type and a default level.
 * Constants with a null potion type carry default level 0; the rest map to a vanilla potion
 * effect. getByKey turns user or config text back into a constant.
 */
package com.yourname.effectsaidan.data;

import org.bukkit.potion.PotionEffectType;

public enum EffectType {

    // --- Potion非依存グループ ---
    EXP_BOOST("EXP_BOOST", "経験値２倍", 1.5, null, 0),
    SATURATION("SATURATION", "満腹度常時回復", 0.5, null, 0),
    ATTACK_BOOST("ATTACK_BOOST", "攻撃力上昇２倍", 2.0, null, 0),
    DROP_RATE_BOOST("DROP_RATE_BOOST", "ドロップ率２倍", 2.5, null, 0),

    // --- ポーション効果グループ ---
    REGENERATION("REGENERATION", "ＨＰ自動回復", 2.5, PotionEffectType.REGENERATION, 0),
    RESISTANCE("RESISTANCE", "耐性２", 3.0, PotionEffectType.RESISTANCE, 1),
    HASTE("HASTE", "採掘速度上昇1.5倍", 1.8, PotionEffectType.HASTE, 1),
    SPEED_BOOST("SPEED_BOOST", "移動速度上昇", 1.5, PotionEffectType.SPEED, 1),
    NIGHT_VISION("NIGHT_VISION", "暗視", 1.2, PotionEffectType.NIGHT_VISION, 0),
    WATER_BREATHING("WATER_BREATHING", "水中呼吸", 1.8, PotionEffectType.WATER_BREATHING, 0),
    FIRE_RESISTANCE("FIRE_RESISTANCE", "火炎耐性", 2.0, PotionEffectType.FIRE_RESISTANCE, 0),
    JUMP_BOOST("JUMP_BOOST", "跳躍力上昇", 1.3, PotionEffectType.JUMP_BOOST, 1),
    LUCK("LUCK", "幸運", 3.0, PotionEffectType.LUCK, 0),
    INVISIBILITY("INVISIBILITY", "透明化", 5.0, PotionEffectType.INVISIBILITY, 0),

    // --- カスタムロジック効果（Potion非依存） ---
    MOB_LOOT_BOOST("MOB_LOOT_BOOST", "モブドロップ増加", 2.8, null, 0),
    EMERALD_FINDER("EMERALD_FINDER", "エメラルド発見", 3.5, null, 0),
    AUTO_REPAIR("AUTO_REPAIR", "自動修繕", 4.0, null, 0);

    /**
     * In every entry this is spelled the same as the constant name, all uppercase, which the
     * uppercasing in tab completion depends on.
     */
    private final String configKey;
    private final String displayName;
    /**
     * Per-effect default, ranging from 0.5 for SATURATION up to 5.0 for INVISIBILITY.
     */
    private final double defaultCostMultiplier;
    /**
     * Null for the seven constants that have no vanilla potion effect, so any use of it must
     * handle null.
     */
    private final PotionEffectType potionType;
    private final int defaultLevel;

    EffectType(String configKey, String displayName, double defaultCostMultiplier, PotionEffectType potionType,
            int defaultLevel) {
        this.configKey = configKey;
        this.displayName = displayName;
        this.defaultCostMultiplier = defaultCostMultiplier;
        this.potionType = potionType;
        this.defaultLevel = defaultLevel;
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getDefaultCostMultiplier() {
        return defaultCostMultiplier;
    }

    public PotionEffectType getPotionType() {
        return potionType;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }

    // IDからEffectTypeを取得
    public static EffectType getByKey(String key) {
        // Linear scan over values() that matches case-insensitively; a null or unknown key matches
        // nothing and falls through to null.
        for (EffectType type : values()) {
            if (type.configKey.equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
