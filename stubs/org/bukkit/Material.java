// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit;

public enum Material {
    /**
     * Only a small subset of Bukkit's materials is defined.
     */
    AIR, STONE, NETHERITE_BLOCK, BEACON, ENCHANTED_BOOK, POTION, EMERALD, ROTTEN_FLESH,
    COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE,
    GOLD_ORE, DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE,
    // 耐久値のある道具 (ゲームと同じ耐久値)
    DIAMOND_PICKAXE(1561);

    private final short maxDurability;

    Material() {
        this(0);
    }

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    public short getMaxDurability() {
        return maxDurability;
    }
}
