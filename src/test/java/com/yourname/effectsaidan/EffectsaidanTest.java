package com.yourname.effectsaidan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.effectsaidan.data.ActiveEffect;
import com.yourname.effectsaidan.data.EffectType;
import com.yourname.emerald_bank.EmeraldBank;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ../shared/JOBS.md の各ジョブを、スタンドインサーバーが plugin.yml から読み込んだプラグインに入力行を送って確かめる。
 */
class EffectsaidanTest {

    private static final String GUI_TITLE = "ネザライトの祭壇 - 効果選択";
    // ビーコン (0, 64, 0) の下の4段のピラミッド
    private static final String[] PYRAMID = {
        "fill NETHERITE_BLOCK -4 60 -4 4 60 4", "fill NETHERITE_BLOCK -3 61 -3 3 61 3",
        "fill NETHERITE_BLOCK -2 62 -2 2 62 2", "fill NETHERITE_BLOCK -1 63 -1 1 63 1"
    };

    /**
     * JUnit gives each test a fresh empty folder, so config.yml and the plugin folder never carry
     * over between tests.
     */
    @TempDir
    Path dir;
    Server server;

    // サーバーを用意し、EmeraldBank (指定時) とプラグインを読み込んで、その出力を返す
    private String start(boolean emeraldBank) throws Exception {
        // Each test builds its own Server, which hands itself to Bukkit.setServer so the plugin's
        // static Bukkit calls reach this instance.
        server = new Server(dir.toFile());
        server.loadPlugins(emeraldBank);
        // flush returns the enable log and clears the buffer, so later run calls don't see those
        // lines again.
        return server.flush();
    }

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // Server.run flushes after each line, so joining the returned chunks keeps every
            // line's output in order.
            out.append(server.run(line));
        }
        return out.toString();
    }

    private void writeConfig(String yaml) throws Exception {
        Files.createDirectories(dir.resolve("plugins/Effectsaidan"));
        Files.writeString(dir.resolve("plugins/Effectsaidan/config.yml"), yaml);
    }

    private Effectsaidan plugin() {
        return (Effectsaidan) server.getPluginManager().getPlugin("Effectsaidan");
    }

    private ActiveEffect active(EffectType type) {
        return plugin().getEffectManager().getActiveEffect(type);
    }

    private Player alex() {
        // getPlayer gives null once Alex is offline, so calls must follow "join Alex"; the join
        // test keeps its own reference for use after quit.
        return server.getPlayer("Alex");
    }

    private double attack(Player player) {
        return player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue();
    }

    private PotionEffect potion(PotionEffectType type) {
        // Null when Alex has no potion effect of that type.
        return alex().getActivePotionEffects().stream().filter(e -> e.getType() == type).findFirst().orElse(null);
    }

    private Material blockAt(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z).getType();
    }

    @Test
    void enableCopiesConfigAndConnectsToEmeraldBank() throws Exception {
        String log = start(true);
        assertTrue(log.contains("[INFO] [Effectsaidan] Effectsaidanが有効化されました。EmeraldBankと連携済み。"));
        assertTrue(Files.exists(dir.resolve("plugins/Effectsaidan/config.yml")));
        // The plugin must hold the very repository EmeraldBank owns, because the console balance
        // line and purchases both go through it.
        assertSame(((EmeraldBank) server.getPluginManager().getPlugin("EmeraldBank")).getAccountRepository(),
                plugin().getAccountRepository());
        // A 1-second LUCK runs out within 20 ticks, which shows the countdown timer started on
        // enable.
        assertTrue(run("aidan apply LUCK 1", "tick 20").contains("幸運 の効果が切れました。"));
    }

    @Test
    void enableWithoutEmeraldBankDisablesThePlugin() throws Exception {
        String log = start(false);
        assertTrue(log.contains("[SEVERE] [Effectsaidan] EmeraldBankプラグインが見つからないか、API取得に失敗しました。"));
        // Without EmeraldBank the plugin disables itself, and its command then applies nothing.
        assertFalse(plugin().isEnabled());
        assertFalse(run("aidan apply LUCK 60").contains("適用しました"));
    }

    @Test
    void stopCancelsTimersAndRemovesTheAttackModifier() throws Exception {
        start(true);
        run("join Alex", "aidan apply ATTACK_BOOST 60", "aidan apply SATURATION 60", "Alex food 10");
        // ATTACK_BOOST lifts attack damage from the base 1.0 to 2.0, and stop must take that
        // modifier off again.
        assertEquals(2.0, attack(alex()));
        assertTrue(run("stop").contains("Effectsaidanが無効化されました。"));
        assertEquals(1.0, attack(alex()));
        // Through 40 ticks after stop, the remaining time stays at 60 and food stays at 10, which
        // is how the test sees the repeating tasks cancelled.
        run("tick 40");
        assertEquals(60, active(EffectType.ATTACK_BOOST).getRemainingTime());
        assertEquals(10, alex().getFoodLevel());
    }

    @Test
    void applyCommandAppliesTheEffectServerWide() throws Exception {
        start(true);
        run("join Alex");
        assertTrue(run("aidan apply SPEED_BOOST 60").contains("[Alex] [祭壇] サーバー全体に 移動速度上昇 (Lv.2) が 60秒間適用されました！"));
        // Lv.2 shows as amplifier 1, since potion amplifiers count from zero.
        assertEquals(1, potion(PotionEffectType.SPEED).getAmplifier());
        run("op Alex");
        // A player's command needs op; the console is always op.
        assertTrue(run("Alex /aidan apply LUCK 30").contains("[Alex] [Effectsaidan] コマンドによりサーバー全体に 幸運 を 30秒間適用しました。"));
        assertEquals(30, active(EffectType.LUCK).getRemainingTime());
    }

    @Test
    void applyCommandRefusesBadArgumentsAndNonOps() throws Exception {
        start(true);
        assertTrue(run("aidan apply NOPE 60").contains("無効な効果IDです: NOPE"));
        assertTrue(run("aidan apply LUCK 0").contains("時間は1秒以上を指定してください。"));
        // Accepted seconds run from 1 to MAX_DURATION, 3600 by default; non-numbers and a missing
        // seconds argument get their own messages.
        assertTrue(run("aidan apply LUCK 3601").contains("最大入力時間 (3600秒) を超えています。"));
        assertTrue(run("aidan apply LUCK ten").contains("秒数に無効な値が指定されました。"));
        assertTrue(run("aidan apply LUCK").contains("使用方法:"));
        run("join Alex");
        // The non-op refusal must leave no LUCK effect behind.
        assertTrue(run("Alex /aidan apply LUCK 60").contains("このコマンドを実行する権限がありません。"));
        assertNull(active(EffectType.LUCK));
    }

    @Test
    void applyingAnActiveEffectRaisesItsLevelUpToTheMaximum() throws Exception {
        start(true);
        run("aidan apply SPEED_BOOST 90");
        // (90 × 2) / 3 + 30 / 3
        assertTrue(run("aidan apply SPEED_BOOST 30").contains("レベル: Lv.3 (合計: 70秒)"));
        // (70 × 3) / 4 + 30 / 4, (59 × 4) / 5 + 30 / 5
        assertTrue(run("aidan apply SPEED_BOOST 30", "aidan apply SPEED_BOOST 30").contains("レベル: Lv.5 (合計: 53秒)"));
        // Each earlier step used integer division, e.g. 210 / 4 = 52 and 30 / 4 = 7, giving 59. At
        // Lv.5 a further 30 seconds is simply added, 53 + 30 = 83, and getLevel reads 4 for the
        // displayed Lv.5.
        assertTrue(run("aidan apply SPEED_BOOST 30").contains("移動速度上昇 の時間が延長されました！（最大レベル到達）"));
        assertEquals(4, active(EffectType.SPEED_BOOST).getLevel());
        assertEquals(83, active(EffectType.SPEED_BOOST).getRemainingTime());
    }

    @Test
    void timerCountsDownReappliesAndEndsEffects() throws Exception {
        start(true);
        // Both effects last 2 seconds, and 20 ticks take one second off their remaining time.
        run("join Alex", "aidan apply SPEED_BOOST 2", "aidan apply ATTACK_BOOST 2", "tick 20");
        assertEquals(1, active(EffectType.SPEED_BOOST).getRemainingTime());
        assertEquals(39, potion(PotionEffectType.SPEED).getDuration());
        // At 40 ticks SPEED_BOOST ends with a broadcast and is removed, and ATTACK_BOOST, started
        // with it, has taken its modifier off.
        assertTrue(run("tick 20").contains("[Alex] [祭壇] サーバー全体に適用されていた 移動速度上昇 の効果が切れました。"));
        assertNull(active(EffectType.SPEED_BOOST));
        assertEquals(1.0, attack(alex()));
    }

    @Test
    void openShowsEveryEffectWithLevelAndCost() throws Exception {
        start(true);
        // The GUI needs a player, so the console is refused.
        assertTrue(run("aidan open").contains("このコマンドはプレイヤーのみ実行可能です。"));
        run("join Alex", "op Alex", "Alex /aidan open");
        // Title and lore carry colour codes, so they are compared after ChatColor.stripColor.
        assertEquals(GUI_TITLE, ChatColor.stripColor(alex().getOpenInventory().getTitle()));
        Inventory gui = alex().getOpenInventory().getTopInventory();
        assertEquals(54, gui.getSize());
        assertEquals(17, Arrays.stream(gui.getContents()).filter(Objects::nonNull).count());
        // Slot 19 is the item the purchase tests click to buy SPEED_BOOST.
        List<String> lore = gui.getItem(19).getItemMeta().getLore();
        assertEquals("効果レベル: 2", ChatColor.stripColor(lore.get(1)));
        assertEquals("コスト: 1秒あたり 1.5 E", ChatColor.stripColor(lore.get(2)));
    }

    @Test
    void buyingChargesTheEmeraldBankBalanceOnTheNextTick() throws Exception {
        start(true);
        run("join Alex", "op Alex", "balance Alex 1000", "Alex /aidan open", "Alex click 19");
        // Clicking an effect closes the GUI and waits for the seconds as a chat answer.
        assertNull(alex().getOpenInventory());
        run("Alex chat 61");
        // The answer alone charges nothing; the charge and the effect come on the next tick.
        assertNull(active(EffectType.SPEED_BOOST));
        // ceil(61 × 1.5)
        assertTrue(run("tick 1").contains("92 エメラルドを消費し、効果を適用します。"));
        // 1000 − 92 leaves 908.
        assertTrue(run("balance Alex").contains("残高: 908 E"));
        assertEquals(61, active(EffectType.SPEED_BOOST).getRemainingTime());
    }

    @Test
    void chatAnswersAreCheckedAndAShortBalanceIsRefused() throws Exception {
        start(true);
        run("join Alex", "op Alex", "balance Alex 10", "Alex /aidan open", "Alex click 19");
        assertTrue(run("Alex chat abc").contains("無効な入力です。半角数字または 'cancel' を入力してください。"));
        assertTrue(run("Alex chat 0").contains("時間は1秒以上を入力してください。"));
        assertTrue(run("Alex chat 3601").contains("最大は 3600 秒です。"));
        // 7 seconds cost ceil(7 × 1.5) = ceil(10.5) = 11, one more than the balance of 10, so
        // nothing is charged or applied.
        assertTrue(run("Alex chat 7", "tick 1").contains("必要額: 11 E | 現在の残高: 10 E"));
        assertTrue(run("balance Alex").contains("残高: 10 E"));
        assertNull(active(EffectType.SPEED_BOOST));
        run("Alex /aidan open", "Alex click 19");
        // After cancel the chat is no longer taken as an answer, so 5 goes out as normal chat.
        assertTrue(run("Alex chat cancel").contains("バフ付与をキャンセルしました。"));
        assertTrue(run("Alex chat 5").contains("<Alex> 5"));
    }

    @Test
    void tabCompletesSubcommandsIdsAndSecondsForOps() throws Exception {
        start(true);
        run("join Alex");
        assertTrue(run("Alex tab aidan ").contains("補完: []"));
        run("op Alex");
        assertTrue(run("Alex tab aidan ").contains("補完: [open, apply]"));
        // The lower-case prefix s matches both effect IDs starting with S.
        assertTrue(run("Alex tab aidan apply s").contains("補完: [SATURATION, SPEED_BOOST]"));
        assertTrue(run("Alex tab aidan apply LUCK ").contains("補完: [60, 300, 3600]"));
    }

    @Test
    void beaconOnACompletePyramidGivesTheAltarBook() throws Exception {
        start(true);
        run("join Alex");
        // Netherite layers of 9 × 9, 7 × 7, 5 × 5 and 3 × 3 fill y 60 to 63, right under the
        // beacon spot at (0, 64, 0).
        run(PYRAMID);
        // With one bottom corner missing the pyramid is incomplete, so the beacon stays and no
        // book is given.
        run("fill AIR 4 60 4 4 60 4");
        assertFalse(run("Alex place BEACON 0 64 0").contains("祭壇"));
        assertEquals(Material.BEACON, blockAt(0, 64, 0));
        assertNull(alex().getInventory().getItem(0));

        // Restore the corner and clear the first beacon so it can be placed again.
        run("fill NETHERITE_BLOCK 4 60 4 4 60 4", "fill AIR 0 64 0 0 64 0");
        assertTrue(run("Alex place BEACON 0 64 0").contains("ネザライトの祭壇が完成しました！"));
        // On success the beacon and the pyramid blocks are removed; a bottom corner and a
        // top-layer block are checked.
        assertEquals(Material.AIR, blockAt(0, 64, 0));
        assertEquals(Material.AIR, blockAt(-4, 60, 4));
        assertEquals(Material.AIR, blockAt(1, 63, -1));
        assertEquals("ネザライトの通帳", ChatColor.stripColor(alex().getInventory().getItem(0).getItemMeta().getDisplayName()));

        // インベントリが満杯なら本は足元に落ちる
        for (int slot = 1; slot < alex().getInventory().getSize(); slot++) {
            // Slot 0 already holds the first book, so filling every other slot leaves no room.
            alex().getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        // The pyramid was used up, so it is rebuilt before the third placement.
        run(PYRAMID);
        assertTrue(run("Alex place BEACON 0 64 0").contains("ドロップ: ENCHANTED_BOOK x1 \"ネザライトの通帳\""));
    }

    @Test
    void usingTheAltarBookOpensTheGui() throws Exception {
        start(true);
        run("join Alex");
        run(PYRAMID);
        run("Alex place BEACON 0 64 0", "Alex use");
        assertEquals(GUI_TITLE, ChatColor.stripColor(alex().getOpenInventory().getTitle()));
        // Clicking closes the GUI and cancel ends the prompt; using a held pickaxe must not open
        // the GUI again.
        run("Alex click 10", "Alex chat cancel", "Alex hold DIAMOND_PICKAXE 0", "Alex use");
        assertNull(alex().getOpenInventory());
    }

    @Test
    void joiningPlayersGetActiveEffectsAndLeavingOnesLoseTheAttackModifier() throws Exception {
        start(true);
        run("aidan apply NIGHT_VISION 60", "aidan apply ATTACK_BOOST 60", "join Alex");
        // An effect applied before joining is given on join, here as 400 ticks of night vision
        // rather than the 1200 left in 60 seconds.
        assertEquals(400, potion(PotionEffectType.NIGHT_VISION).getDuration());
        // Kept in a variable because alex() returns null after quit.
        Player alex = alex();
        assertEquals(2.0, attack(alex));
        run("quit Alex");
        assertEquals(1.0, attack(alex));
    }

    @Test
    void customEffectsChangeExpDropsLootRepairFoodAndAttack() throws Exception {
        start(true);
        run("join Alex");
        for (String id : List.of("EXP_BOOST", "DROP_RATE_BOOST", "MOB_LOOT_BOOST", "EMERALD_FINDER", "AUTO_REPAIR",
                "SATURATION", "ATTACK_BOOST")) {
            run("aidan apply " + id + " 3600");
        }
        // With all seven effects active for 3600 seconds, 5 experience becomes 10.
        assertTrue(run("Alex exp 5").contains("経験値 +10"));
        String loot = run("Alex kill ROTTEN_FLESH 3 5");
        // split with limit −1 yields one more piece than there are matches, so this counts two
        // ROTTEN_FLESH x3 drops; the 5 orbs also became 10.
        assertEquals(2, loot.split("ドロップ: ROTTEN_FLESH x3", -1).length - 1);
        assertTrue(loot.contains("経験値オーブ: 10"));
        run("fill STONE 0 0 0 0 0 0");
        assertEquals(2, run("Alex break 0 0 0").split("ドロップ: STONE x1", -1).length - 1);

        // 1個あたり5%: 400個で一つも出ない確率は 1e-9 程度
        run("fill IRON_ORE 0 0 0 399 0 0");
        for (int x = 0; x < 400; x++) {
            run("Alex break " + x + " 0 0");
        }
        assertTrue(server.getWorld().getDroppedItems().stream().anyMatch(item -> item.getType() == Material.EMERALD));

        // Over 100 ticks the pickaxe's damage goes from 100 to 99 and food from 10 to 15, while
        // attack stays at 2.0.
        run("Alex hold DIAMOND_PICKAXE 100", "Alex food 10", "tick 100");
        assertEquals(99, ((Damageable) alex().getInventory().getItemInMainHand().getItemMeta()).getDamage());
        assertEquals(15, alex().getFoodLevel());
        assertEquals(2.0, attack(alex()));
    }

    @Test
    void settingsChangeLimitsNegativeBalanceLevelsAndCosts() throws Exception {
        // MAX_DURATION caps the apply command, ALLOW_NEGATIVE_BALANCE lets a purchase go below
        // zero, MAX_EFFECT_LEVEL 1 makes the first apply the maximum, and SPEED_BOOST costs 10 per
        // second.
        writeConfig("MAX_DURATION: 100\nALLOW_NEGATIVE_BALANCE: true\nMAX_EFFECT_LEVEL: 1\nEFFECT_COSTS:\n  SPEED_BOOST: 10\n");
        start(true);
        assertTrue(run("aidan apply LUCK 101").contains("最大入力時間 (100秒) を超えています。"));
        run("join Alex", "op Alex", "Alex /aidan open", "Alex click 19", "Alex chat 5", "tick 1");
        // Alex's balance was never set, so 0 − 5 × 10 = −50.
        assertTrue(run("balance Alex").contains("残高: -50 E"));
        assertTrue(run("aidan apply SPEED_BOOST 5").contains("（最大レベル到達）"));
        // EXP_BOOST is absent from EFFECT_COSTS and keeps the built-in 1.5.
        assertEquals(1.5, plugin().getConfigManager().getCostMultiplier(EffectType.EXP_BOOST));
    }

    @Test
    void withoutEffectCostsAWarningAndTheBuiltInCosts() throws Exception {
        writeConfig("MAX_DURATION: 100\n");
        String log = start(true);
        // Without an EFFECT_COSTS section the plugin warns and uses the built-in costs.
        assertTrue(log.contains("[WARNING] [Effectsaidan] config.yml に EFFECT_COSTS セクションが見つかりませんでした。"));
        assertEquals(1.5, plugin().getConfigManager().getCostMultiplier(EffectType.SPEED_BOOST));
    }
}
