/*
 * Shows a 54-slot menu listing the effect types, then reads the clicking player's next chat
 * message as a number of seconds, charges their account and hands the effect to the plugin's
 * effect manager. The click handler and the chat handler share the map of players awaiting input.
 * A click adds an entry, every chat message from that player removes it, and invalid input puts it
 * back. Menu clicks are recognised by the view title, and items are matched back to effect types
 * by their colour-stripped display name. Because the chat event may run off the main thread, the
 * charge and the effect are scheduled onto the server thread.
 */
package com.yourname.effectsaidan.manager;

import com.yourname.effectsaidan.Effectsaidan;
import com.yourname.effectsaidan.data.EffectType;
import com.yourname.emerald_bank.AccountRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * プレイヤーの入力待ち状態などを管理し、GUIの表示と操作を担う。
 * 既存のAccountRepositoryとConfigManagerを内包し、課金資源の数値処理を行う。
 */
public class GuiManager implements Listener {

    private final Effectsaidan plugin;
    private final AccountRepository accountRepository;
    private final ConfigManager configManager;
    
    // 入力待ちプレイヤーを管理: Key=Player UUID, Value=選択された効果タイプ
    private final Map<UUID, EffectType> awaitingDurationInput = new HashMap<>();

    // GUIと通帳の識別子
    private static final String GUI_TITLE = ChatColor.DARK_AQUA + "§lネザライトの祭壇 - 効果選択";
    /**
     * Only the display name is set on the book item, and getEffectBookTitle exposes the same
     * formatted string.
     */
    private static final String EFFECT_BOOK_TITLE = "§b§lネザライトの通帳";
    /**
     * Built once in the constructor and never handed out directly; callers get clones from
     * getEffectBook.
     */
    private final ItemStack effectBook;

    /**
     * The repository and config manager are fetched from the plugin here, so those getters must
     * already return usable objects. The constructor also registers both event handlers, so each
     * instance created adds another set of listeners.
     */
    public GuiManager(Effectsaidan plugin) {
        this.plugin = plugin;
        // 依存注入: 既存のAccountRepositoryとConfigManagerを使用
        this.accountRepository = plugin.getAccountRepository();
        this.configManager = plugin.getConfigManager();
        this.effectBook = createEffectBook(); // 通帳アイテムを初期化
        
        // このクラス自身のリスナーを登録
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("GuiManagerが初期化されました。");
    }

    // --- 通帳アイテム関連メソッド ---

    /**
     * 通帳アイテムを生成する
     */
    private ItemStack createEffectBook() {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        
        // ここでは基本的なアイテムのみを定義
        meta.setDisplayName(EFFECT_BOOK_TITLE);
        book.setItemMeta(meta);
        return book;
    }
    
    /**
     * 通帳のコピーを返す
     */
    public ItemStack getEffectBook() {
        // Cloning keeps changes made by callers, such as stack size or meta, from reaching the
        // shared template.
        return effectBook.clone();
    }
    
    public String getEffectBookTitle() {
        return EFFECT_BOOK_TITLE;
    }

    // --- GUIの表示と処理 ---

    /**
     * 効果選択GUIを開く
     */
    public void openEffectSelectionGUI(Player player) {
        // 54スロット (6列) のインベントリを作成
        Inventory gui = Bukkit.createInventory(null, 54, GUI_TITLE);

        EffectType[] effects = EffectType.values();
        int totalEffects = effects.length;
        
        // 効果アイコンを配置するスロットリスト (各行の左右端を除く)
        int[] slots = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43,
            46, 47, 48, 49, 50, 51, 52
        };

        // Effects fill the slots in declaration order. The 35 slots skip the top row and the left
        // and right columns of rows 1 to 5, so any effect types after the 35th are not shown.
        for (int i = 0; i < totalEffects && i < slots.length; i++) {
            gui.setItem(slots[i], createEffectItem(effects[i]));
        }

        player.openInventory(gui);
    }

    /**
     * 効果種別に基づいたGUIアイテムを生成する
     */
    private ItemStack createEffectItem(EffectType type) {
        // A non-null potion type selects the potion icon, and the same check decides below whether
        // the level line shows a number or the custom label.
        Material material = (type.getPotionType() != null) ? Material.POTION : Material.EMERALD;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        // The displayed level is the default level plus one, so a default of 0 shows as 1. The
        // cost shown is per second, while the actual charge is computed later from the same
        // multiplier.
        double cost = configManager.getCostMultiplier(type);
        // デフォルト効果の場合のレベル表示
        int level = type.getDefaultLevel() + 1;
        
        // 1. アイテム名
        meta.setDisplayName(ChatColor.AQUA + "§l" + type.getDisplayName());

        // 2. 説明文 (Lore)
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "--------------------");
        lore.add(ChatColor.YELLOW + "効果レベル: " + ChatColor.WHITE + (type.getPotionType() != null ? level : "カスタム"));
        // The one-decimal format rounds only for display, so a multiplier of 2.25 shows as 2.3
        // while the charge uses 2.25.
        lore.add(ChatColor.GREEN + "コスト: 1秒あたり " + ChatColor.WHITE + String.format("%.1f", cost) + ChatColor.GREEN + " E");
        lore.add(ChatColor.GRAY + "--------------------");
        lore.add(ChatColor.WHITE + "クリックして時間乗数 (秒) を入力");
        
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * GUI内のアイテムクリックを処理
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // 自身のGUIかチェック
        if (!event.getView().getTitle().equals(GUI_TITLE)) {
            return;
        }

        // アイテムの移動を防ぐ
        event.setCancelled(true);
        
        // The event is cancelled before any other check, so every click in this view blocks item
        // movement, even on empty slots or the player's own inventory.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }
        
        // クリックされたアイテムが効果アイテムであるかチェック
        String clickedName = ChatColor.stripColor(clickedItem.getItemMeta().getDisplayName());
        // Colour codes are stripped before comparing, so a name like "§b§lX" matches a type named
        // "X". If no type matches, selectedType stays null and the click does nothing more.
        EffectType selectedType = null;
        for (EffectType type : EffectType.values()) {
            if (type.getDisplayName().equals(clickedName)) {
                selectedType = type;
                break;
            }
        }
        
        if (selectedType != null) {
            // Clicking again before typing overwrites the stored type, so only the last selection
            // counts.
            player.closeInventory();

            // 入力待ちリストに追加
            awaitingDurationInput.put(player.getUniqueId(), selectedType);

            player.sendMessage(ChatColor.GREEN + "§l[祭壇] §r§f効果: " + selectedType.getDisplayName() + " を選択しました。");
            player.sendMessage(ChatColor.YELLOW + "§f次に、バフを適用したい秒数（時間乗数）をチャットで入力してください。");
            player.sendMessage(ChatColor.GRAY + "最大: " + configManager.getMaxDuration() + " 秒 | キャンセル: 'cancel'");
        }
    }
    
    // --- チャット入力処理 ---

    /**
     * プレイヤーのチャット入力を処理し、効果の適用と支払いを実行する
     */
    @EventHandler
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // プレイヤーが入力待ちリストにいるかチェック
        if (!awaitingDurationInput.containsKey(playerId)) {
            return;
        }
        
        // チャット内容がサーバーに送信されないようにキャンセル
        event.setCancelled(true);

        // 選択された効果タイプを取得
        EffectType selectedType = awaitingDurationInput.remove(playerId);
        // The entry was removed before validation, so each error branch below re-inserts it to
        // keep the player waiting, while "cancel" (any case) returns without re-inserting.
        String message = event.getMessage().trim();

        // キャンセル処理
        if (message.equalsIgnoreCase("cancel")) {
            player.sendMessage(ChatColor.YELLOW + "§l[祭壇] §r§fバフ付与をキャンセルしました。");
            return;
        }

        try {
            // 入力値を整数に変換 (時間乗数)
            int durationMultiplier = Integer.parseInt(message);
            // parseInt throws for decimals, words and values beyond int range, and the catch below
            // handles all of these. A sign such as "-5" parses and is rejected by the check that
            // follows.
            int maxDuration = configManager.getMaxDuration();
            
            if (durationMultiplier <= 0) {
                player.sendMessage(ChatColor.RED + "§l[祭壇] §r§f時間は1秒以上を入力してください。");
                // 入力待ち状態に戻す
                awaitingDurationInput.put(playerId, selectedType);
                return;
            }

            // Only values from 1 to maxDuration pass. For example, with a maximum of 600, "30"
            // passes and "601" is refused. A passing value goes to a main-thread task that charges
            // the player and applies the effect.
            if (durationMultiplier > maxDuration) {
                player.sendMessage(ChatColor.RED + "§l[祭壇] §r§f最大入力時間を超えています。最大は " + maxDuration + " 秒です。");
                awaitingDurationInput.put(playerId, selectedType);
                return;
            }
            
            // 支払い処理とバフ付与を同期タスクで実行
            Bukkit.getScheduler().runTask(plugin, () -> applyEffectAndCharge(player, selectedType, durationMultiplier));

        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "§l[祭壇] §r§f無効な入力です。半角数字または 'cancel' を入力してください。");
            awaitingDurationInput.put(playerId, selectedType);
        }
    }

    /**
     * 効果を適用し、プレイヤーの残高を更新する
     */
    private void applyEffectAndCharge(Player player, EffectType type, int durationMultiplier) {
        // 1. 必要金額を計算
        double costMultiplier = configManager.getCostMultiplier(type);
        // totalCost = 乗数(秒) * costMultiplier
        // AccountRepositoryは long型なので切り上げ
        long totalCost = (long) Math.ceil(durationMultiplier * costMultiplier); 

        // 2. 残高チェック
        // accountRepository.getBalance の戻り値は long型
        long currentBalance = accountRepository.getBalance(player.getUniqueId());

        // The cost is ceil(seconds × per-second cost), so 7 s at 1.5 charges 11 and 30 s at 1.5
        // charges 45. When negative balances are allowed, this check is skipped and the balance
        // may drop below zero.
        if (currentBalance < totalCost && !configManager.isAllowNegativeBalance()) {
            // 残高不足で取引をキャンセル
            player.sendMessage(ChatColor.RED + "§l[祭壇] §r§f残高不足により取引をキャンセルしました。");
            player.sendMessage(ChatColor.RED + "必要額: " + totalCost + " E | 現在の残高: " + currentBalance + " E");
            return;
        }

        // 3. 残高を引き落とし (AccountRepositoryの setBalance メソッドを使用)
        long newBalance = currentBalance - totalCost;
        // The balance is overwritten with setBalance before the effect is applied, so the player
        // is charged even if applying the effect fails afterwards.
        accountRepository.setBalance(player.getUniqueId(), newBalance);
        
        // 4. 成功メッセージ
        player.sendMessage(ChatColor.GOLD + "§l[祭壇] §r§f" + totalCost + " エメラルドを消費し、効果を適用します。");
        // The effect manager receives the raw number of seconds, not the cost.
        player.sendMessage(ChatColor.GOLD + "現在の残高: " + newBalance + " E");
        
        // 5. バフを付与 (EffectManagerに処理を委譲)
        plugin.getEffectManager().applyServerWideEffect(type, durationMultiplier);
    }
}
