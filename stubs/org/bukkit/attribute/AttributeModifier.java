// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.attribute;

import java.util.UUID;

public class AttributeModifier {

    public enum Operation {
        ADD_NUMBER
    }

    private final UUID uniqueId;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID uniqueId, String name, double amount, Operation operation) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }
}
