// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {

    private final double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    // 同じUUIDの修正が既にあれば、ゲームと同じく拒否する
    public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier existing : modifiers) {
            if (existing.getUniqueId().equals(modifier.getUniqueId())) {
                throw new IllegalArgumentException("Modifier is already applied on this attribute!");
            }
        }
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        // Removes only this same instance, since equals isn't overridden here; Bukkit removes the
        // modifier matching its UUID.
        modifiers.remove(modifier);
    }

    // 基本値 + ADD_NUMBER の修正の合計
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers) {
            value += modifier.getAmount();
        }
        return value;
    }
}
