// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

/**
 * Unlike Bukkit, no block state is kept and the event cannot be cancelled.
 */
public class BlockDropItemEvent extends BlockEvent {

    private final List<Item> items;

    public BlockDropItemEvent(Block block, Player player, List<Item> items) {
        super(block, player);
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }
}
