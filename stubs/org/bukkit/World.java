// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;
    // 設定されたブロックだけを保持 (それ以外は空気)
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public World(Server server) {
        this.server = server;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(key(x, y, z));
        } else {
            blocks.put(key(x, y, z), type);
        }
    }

    private static String key(int x, int y, int z) {
        return x + "," + y + "," + z;
    }

    /**
     * Only records the stack and prints it; no item entity is spawned in the world as in Bukkit.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
        server.print("ドロップ: " + item + " " + location);
        return () -> item;
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }
}
