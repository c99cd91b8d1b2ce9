// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.attribute;

import java.util.UUID;

public class AttributeModifier {

    public enum Operation {
        ADD_NUMBER
    }

    private final UUID uniqueId;
    private final double amount;

    /**
     * Discards name and operation, which Bukkit's modifier keeps.
     */
    public AttributeModifier(UUID uniqueId, String name, double amount, Operation operation) {
        this.uniqueId = uniqueId;
        this.amount = amount;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public double getAmount() {
        return amount;
    }
}
