// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Unlike Bukkit, no clicked-against block, hand item or cancel state is kept.
 */
public class BlockPlaceEvent extends BlockEvent {

    public BlockPlaceEvent(Block placed, Player player) {
        super(placed, player);
    }

    public Block getBlockPlaced() {
        return getBlock();
    }
}
