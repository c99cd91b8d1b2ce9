// ゲームサーバーAPI (org.bukkit) のスタンドイン
// main: このフォルダーにサーバーを用意し、EmeraldBank、次に plugin.yml のプラグインを読み込み、標準入力の行を実行する。
package org.bukkit;

import com.yourname.emerald_bank.EmeraldBank;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface supplied by the server software; here it is a plain class that
 * also reads text lines, fires the matching events and prints what happens.
 */
public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World(this);
    // 一度でも名前が出たプレイヤー (退出しても残高やOPは残る)
    private final Map<String, Player> players = new HashMap<>();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final StringBuilder output = new StringBuilder();
    private boolean stopped;

    // コンソールはOP
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[コンソール] " + message);
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadPlugins(true);
        System.out.print(server.flush());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            try {
                System.out.print(server.run(line));
            } catch (RuntimeException e) {
                System.out.print(server.flush());
                System.out.println("エラー: " + (e.getCause() == null ? e : e.getCause()));
            }
        }
    }

    // EmeraldBank (指定時) を読み込み、次にクラスパス上の plugin.yml のプラグインを読み込んで有効化する
    @SuppressWarnings("unchecked")
    public void loadPlugins(boolean emeraldBank) throws ReflectiveOperationException {
        if (emeraldBank) {
            enable(new EmeraldBank(), "EmeraldBank", Map.of());
        }
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        enable(plugin, (String) description.get("name"),
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()));
    }

    private void enable(JavaPlugin plugin, String name, Map<String, Map<String, Object>> declaredCommands) {
        plugin.init(this, name, new File(folder, "plugins/" + name));
        declaredCommands.forEach((command, properties) -> commands.put(command.toLowerCase(),
                new PluginCommand(plugin, String.valueOf(properties.getOrDefault("usage", "")))));
        pluginManager.enablePlugin(plugin);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public PluginCommand getPluginCommand(String name) {
        // Looks up only the lower-cased names declared in plugin.yml, with no aliases, unlike
        // Bukkit's command map.
        return commands.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        // Returns a fresh copy, whereas Bukkit gives an unmodifiable view of the online players.
        return new ArrayList<>(onlinePlayers);
    }

    private Player knownPlayer(String name) {
        return players.computeIfAbsent(name, key -> new Player(this, key));
    }

    /**
     * Only an exact, case-sensitive name of an online player matches here; Bukkit's getPlayer also
     * accepts a name prefix.
     */
    public Player getPlayer(String name) {
        Player player = players.get(name);
        return onlinePlayers.contains(player) ? player : null;
    }

    // すべてのプレイヤーとコンソールに送る
    public int broadcastMessage(String message) {
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return onlinePlayers.size();
    }

    public void print(String line) {
        output.append(ChatColor.stripColor(line)).append('\n');
    }

    // これまでの出力を返して消す
    public String flush() {
        String text = output.toString();
        output.setLength(0);
        return text;
    }

    public void printInventory(Inventory inventory, boolean withLore) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                List<String> lore = item.hasItemMeta() ? item.getItemMeta().getLore() : null;
                print("  " + slot + ": " + item + (withLore && lore != null ? " | " + String.join(" | ", lore) : ""));
            }
        }
    }

    /**
     * Returns nothing, unlike Bukkit's dispatchCommand, which returns false when no command
     * matches; here an unknown name is reported to the sender.
     */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("不明なコマンドです: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // 一行を実行し、その出力を返す。最初の語がオンラインのプレイヤー名ならそのプレイヤーの操作
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        Player player = getPlayer(words[0]);
        if (player != null && words.length > 1) {
            playerAction(player, words, line.stripLeading().substring(words[0].length()).stripLeading());
        } else {
            consoleLine(words, line.trim());
        }
        return flush();
    }

    private void consoleLine(String[] words, String line) {
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "op" -> {
                knownPlayer(words[1]).setOp(true);
                print(words[1] + " をOPにしました");
            }
            case "balance" -> balance(words);
            case "tick" -> {
                // Potion effects count down only in this loop, after the scheduler's tasks for
                // each tick, not on their own as on a real server.
                for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                    scheduler.tick();
                    for (Player player : getOnlinePlayers()) {
                        player.tickPotionEffects();
                    }
                }
                print(words[1] + " ティック進めました");
            }
            case "fill" -> fill(words);
            case "stop" -> stop();
            default -> dispatchCommand(console, line);
        }
    }

    private void join(String name) {
        Player player = knownPlayer(name);
        if (onlinePlayers.contains(player)) {
            print(name + " は既にログインしています");
            return;
        }
        onlinePlayers.add(player);
        print(name + " がログインしました");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            print(name + " はログインしていません");
            return;
        }
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        onlinePlayers.remove(player);
        print(name + " がログアウトしました");
    }

    // balance NAME [N]: EmeraldBankの残高を設定 (N があれば) して表示する
    private void balance(String[] words) {
        EmeraldBank bank = (EmeraldBank) pluginManager.getPlugin("EmeraldBank");
        if (bank == null) {
            print("EmeraldBank が読み込まれていません");
            return;
        }
        Player player = knownPlayer(words[1]);
        if (words.length > 2) {
            bank.getAccountRepository().setBalance(player.getUniqueId(), Long.parseLong(words[2]));
        }
        print(words[1] + " の残高: " + bank.getAccountRepository().getBalance(player.getUniqueId()) + " E");
    }

    private void fill(String[] words) {
        Material type = Material.valueOf(words[1]);
        int[] coordinates = new int[6];
        for (int i = 0; i < coordinates.length; i++) {
            coordinates[i] = Integer.parseInt(words[i + 2]);
        }
        int count = 0;
        for (int x = Math.min(coordinates[0], coordinates[3]); x <= Math.max(coordinates[0], coordinates[3]); x++) {
            for (int y = Math.min(coordinates[1], coordinates[4]); y <= Math.max(coordinates[1], coordinates[4]); y++) {
                for (int z = Math.min(coordinates[2], coordinates[5]); z <= Math.max(coordinates[2], coordinates[5]); z++) {
                    world.setType(x, y, z, type);
                    count++;
                }
            }
        }
        print(count + " ブロックを " + type + " にしました");
    }

    private void stop() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
        stopped = true;
        print("サーバーを停止しました");
    }

    private Block blockAt(String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
                Integer.parseInt(words[first + 2]));
    }

    private void playerAction(Player player, String[] words, String rest) {
        String name = player.getName();
        switch (words[1]) {
            case "tab" -> {
                String[] args = rest.substring(3).stripLeading().split(" ", -1);
                PluginCommand command = getPluginCommand(args[0]);
                print("[" + name + "] 補完: " + (command == null ? List.of()
                        : command.tabComplete(player, args[0], Arrays.copyOfRange(args, 1, args.length))));
            }
            case "click" -> {
                InventoryView view = player.getOpenInventory();
                if (view == null) {
                    print("[" + name + "] 開いているインベントリがありません");
                } else {
                    pluginManager.callEvent(new InventoryClickEvent(view, player,
                            view.getTopInventory().getItem(Integer.parseInt(words[2]))));
                }
            }
            case "chat" -> {
                // The chat event fires on the calling thread, while a real server fires
                // AsyncPlayerChatEvent off the main thread.
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest.substring(4).trim());
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    broadcastMessage("<" + name + "> " + event.getMessage());
                }
            }
            case "use" -> {
                ItemStack held = player.getInventory().getItemInMainHand();
                pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                        held.getType() == Material.AIR ? null : held));
            }
            case "place" -> place(player, Material.valueOf(words[2]), blockAt(words, 3));
            case "break" -> breakBlock(player, blockAt(words, 2));
            case "kill" -> {
                List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.valueOf(words[2]),
                        Integer.parseInt(words[3]))));
                EntityDeathEvent event = new EntityDeathEvent(() -> player, drops, Integer.parseInt(words[4]));
                pluginManager.callEvent(event);
                for (ItemStack drop : event.getDrops()) {
                    world.dropItemNaturally(player.getLocation(), drop);
                }
                print("経験値オーブ: " + event.getDroppedExp());
            }
            case "exp" -> {
                PlayerExpChangeEvent event = new PlayerExpChangeEvent(player, Integer.parseInt(words[2]));
                pluginManager.callEvent(event);
                player.giveExp(event.getAmount());
                print("[" + name + "] 経験値 +" + event.getAmount() + " (合計 " + player.getTotalExperience() + ")");
            }
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2]));
                ItemMeta meta = item.getItemMeta();
                ((Damageable) meta).setDamage(Integer.parseInt(words[3]));
                item.setItemMeta(meta);
                player.getInventory().setItemInMainHand(item);
                print("[" + name + "] 手に持っています: " + item);
            }
            case "food" -> {
                player.setFoodLevel(Integer.parseInt(words[2]));
                print("[" + name + "] 満腹度: " + player.getFoodLevel());
            }
            case "status" -> status(player);
            default -> {
                if (words[1].startsWith("/")) {
                    dispatchCommand(player, rest.substring(1));
                } else {
                    print("不明な操作です: " + words[1]);
                }
            }
        }
    }

    // 設置イベントがキャンセルされたら元に戻す
    private void place(Player player, Material type, Block block) {
        Material previous = block.getType();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            block.setType(previous);
            print(type + " の設置はキャンセルされました");
        } else {
            print(type + " を設置しました " + block.getLocation());
        }
    }

    // 破壊イベント、ブロックと同じ素材1個のドロップイベント、そして空気に
    private void breakBlock(Player player, Block block) {
        if (block.getType() == Material.AIR) {
            print("空気は壊せません");
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        ItemStack drop = new ItemStack(block.getType());
        // The drop is always one item of the block's own material whatever the tool, whereas the
        // game's drops depend on block and tool, such as stone giving cobblestone.
        BlockDropItemEvent dropEvent = new BlockDropItemEvent(block, player, new ArrayList<>(List.<Item>of(() -> drop)));
        pluginManager.callEvent(dropEvent);
        if (!dropEvent.isCancelled()) {
            for (Item item : dropEvent.getItems()) {
                world.dropItemNaturally(block.getLocation(), item.getItemStack());
            }
        }
        block.setType(Material.AIR);
    }

    private void status(Player player) {
        print("[" + player.getName() + "] インベントリ:");
        printInventory(player.getInventory(), false);
        print("  ポーション効果: " + player.getActivePotionEffects());
        print("  攻撃力: " + player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue());
        print("  満腹度: " + player.getFoodLevel() + " (隠し満腹度 " + player.getSaturation() + ")");
        print("  経験値: " + player.getTotalExperience());
        InventoryView view = player.getOpenInventory();
        if (view != null) {
            print("  開いているインベントリ: " + view.getTitle());
            printInventory(view.getTopInventory(), true);
        }
    }
}
