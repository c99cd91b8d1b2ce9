// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private boolean op;
    private final List<String> messages = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> potionEffects = new EnumMap<>(PotionEffectType.class);
    private final AttributeInstance attackDamage = new AttributeInstance(1.0);
    private int foodLevel = 20;
    private float saturation = 5.0f;
    private int totalExperience;
    private InventoryView openInventory;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // オフラインモードと同じく名前から決まるUUID
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    // 受け取ったメッセージは保持し、一度だけ出力する
    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public World getWorld() {
        return server.getWorld();
    }

    // プレイヤーは常に (0, 64, 0) に立っている
    public Location getLocation() {
        return new Location(getWorld(), 0, 64, 0);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(potionEffects.values());
    }

    // 1ティック分ポーション効果の時間を減らし、切れたものを外す
    public void tickPotionEffects() {
        potionEffects.replaceAll((type, effect) -> effect.withDuration(effect.getDuration() - 1));
        potionEffects.values().removeIf(effect -> effect.getDuration() <= 0);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Only attack damage gets an instance here, and any other attribute gives null, unlike
        // Bukkit, where a player also has one for max health.
        return attribute == Attribute.GENERIC_ATTACK_DAMAGE ? attackDamage : null;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void giveExp(int amount) {
        // Only the total grows here; unlike Bukkit, the level and progress bar are not updated.
        totalExperience += amount;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        server.print("[" + name + "] インベントリを開きました: " + openInventory.getTitle());
        server.printInventory(inventory, false);
        return openInventory;
    }

    public void closeInventory() {
        // Unlike Bukkit, closing fires no close event here; it only prints and clears the view.
        if (openInventory != null) {
            server.print("[" + name + "] インベントリを閉じました");
            openInventory = null;
        }
    }

    // 開いていなければ null
    public InventoryView getOpenInventory() {
        // Bukkit instead returns the player's own crafting view, never null.
        return openInventory;
    }
}
