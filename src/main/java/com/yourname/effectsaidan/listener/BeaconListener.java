/*
 * Watches block placement, and when a beacon is placed on top of a complete four-layer netherite
 * pyramid it cancels the placement, clears the beacon spot and the pyramid's netherite blocks, and
 * gives the placer the effect book from the GUI manager. The check and the removal walk the same
 * square layers below the beacon, so the two methods must agree on the pyramid shape.
 */
package com.yourname.effectsaidan.listener;

import com.yourname.effectsaidan.Effectsaidan;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class BeaconListener implements Listener {

    private final Effectsaidan plugin;
    /**
     * Only this material counts toward the pyramid, and only blocks of it are removed afterwards.
     */
    private static final Material BASE_MATERIAL = Material.NETHERITE_BLOCK;

    public BeaconListener(Effectsaidan plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBeaconPlace(BlockPlaceEvent event) {
        // Any other block type leaves the event untouched, so normal placement goes on.
        if (event.getBlockPlaced().getType() != Material.BEACON) {
            return;
        }

        Block beaconBlock = event.getBlockPlaced();
        Player player = event.getPlayer();

        // A beacon on an incomplete base is placed as usual and nothing else happens.
        if (isPerfectNetheritePyramid(beaconBlock)) {
            // ブロック設置を許可しない（ビーコンを設置させない）
            event.setCancelled(true); 
            
            // ★ ネザライト基盤とビーコンを消滅させる処理
            destroyPyramid(beaconBlock);

            giveEffectBook(player);
            player.sendMessage(ChatColor.GREEN + "[Effectsaidan] " + ChatColor.BOLD + "ネザライトの祭壇" + ChatColor.RESET + ChatColor.GREEN + "が完成しました！ビーコンと基盤は消滅し、専用の本を獲得しました。");
        }
    }

    /**
     * ビーコンの真下に完璧なネザライトのピラミッドが存在するかチェックします。
     */
    private boolean isPerfectNetheritePyramid(Block beaconBlock) {
        World world = beaconBlock.getWorld();
        int beaconX = beaconBlock.getX();
        int beaconY = beaconBlock.getY();
        int beaconZ = beaconBlock.getZ();

        // Layer n sits n blocks below the beacon and spans (2n+1) by (2n+1) blocks centred on it,
        // so layer 1 is 3x3 and layer 4 is 9x9. That makes 9+25+49+81 = 164 blocks in all.
        for (int layer = 1; layer <= 4; layer++) {
            int y = beaconY - layer;
            int currentSideLength = 2 * layer + 1;
            int halfSide = (currentSideLength - 1) / 2;

            for (int x = beaconX - halfSide; x <= beaconX + halfSide; x++) {
                for (int z = beaconZ - halfSide; z <= beaconZ + halfSide; z++) {
                    Block currentBlock = world.getBlockAt(x, y, z);
                    if (currentBlock.getType() != BASE_MATERIAL) {
                        // A single wrong block anywhere fails the whole check at once.
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * ビーコンとネザライトの基盤（ピラミッド構造）を消滅させます。
     * アイテムをドロップさせずに空気ブロックに置き換えます。
     */
    private void destroyPyramid(Block beaconBlock) {
        World world = beaconBlock.getWorld();
        int beaconX = beaconBlock.getX();
        int beaconY = beaconBlock.getY();
        int beaconZ = beaconBlock.getZ();
        
        // 1. ビーコンブロックを消滅させる
        beaconBlock.setType(Material.AIR);

        // 2. ネザライトの基盤を消滅させる
        for (int layer = 1; layer <= 4; layer++) {
            int y = beaconY - layer;
            int currentSideLength = 2 * layer + 1;
            int halfSide = (currentSideLength - 1) / 2;

            for (int x = beaconX - halfSide; x <= beaconX + halfSide; x++) {
                for (int z = beaconZ - halfSide; z <= beaconZ + halfSide; z++) {
                    Block currentBlock = world.getBlockAt(x, y, z);
                    // 既にチェック済みなので、ネザライトブロックのみを消滅させる
                    if (currentBlock.getType() == BASE_MATERIAL) {
                        // Only netherite is cleared, so any other block in the square range stays
                        // in place.
                        currentBlock.setType(Material.AIR);
                    }
                }
            }
        }
    }

    /**
     * Hands over the book supplied by the GUI manager. The map returned by addItem holds only the
     * stacks that did not fit, and each of those is dropped in the world.
     */
    private void giveEffectBook(Player player) {
        // GuiManagerから特別な本を取得
        ItemStack book = plugin.getGuiManager().getEffectBook();
        // インベントリが満杯で入りきらなかった本は足元にドロップする
        for (ItemStack leftover : player.getInventory().addItem(book).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }
}
