/*
 * Plugin entry point that builds the shared managers, links to the bank plugin's account
 * repository, and wires the /aidan command and three event listeners to them. onEnable runs in a
 * fixed order: default config, config manager, bank lookup, effect and GUI managers, command and
 * listeners, and finally the effect scheduler. A failed bank lookup disables the plugin before any
 * manager or listener exists. The getters give other classes these single instances, and onDisable
 * stops the scheduler if it was created.
 */
package com.yourname.effectsaidan;

import com.yourname.effectsaidan.listener.BeaconListener;
import com.yourname.effectsaidan.listener.BookInteractListener;
import com.yourname.effectsaidan.listener.PlayerConnectionListener;
import com.yourname.effectsaidan.manager.ConfigManager;
import com.yourname.effectsaidan.manager.EffectManager;
import com.yourname.effectsaidan.manager.GuiManager;
import com.yourname.emerald_bank.AccountRepository;
import com.yourname.emerald_bank.EmeraldBank;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Effectsaidan extends JavaPlugin {

    private AccountRepository accountRepository;
    private ConfigManager configManager;
    private EffectManager effectManager;
    private GuiManager guiManager;

    @Override
    public void onEnable() {
        getLogger().info("DEBUG START: 1. saveDefaultConfig");
        // Writes the bundled config.yml only when none exists yet, so on first run the config
        // manager built next reads the defaults.
        saveDefaultConfig();

        configManager = new ConfigManager(this);

        // 1. EmeraldBank APIの取得を試みる
        if (!setupEmeraldBankAPI()) {
            getLogger().log(Level.SEVERE, "EmeraldBankプラグインが見つからないか、API取得に失敗しました。シャットダウンします。");
            // Returning right after disabling leaves effectManager null, which onDisable checks
            // for.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 2. マネージャー初期化
        getLogger().info("DEBUG START: 2. Initializing Managers");
        // The managers are created before the command and listeners are registered, so their
        // getters return them by the time any command or event arrives.
        effectManager = new EffectManager(this);
        guiManager = new GuiManager(this);

        // 3. コマンドとリスナー登録
        getLogger().info("DEBUG START: 3. Registering Commands and Listeners");
        AidanCommand commandExecutor = new AidanCommand(this);
        getCommand("aidan").setExecutor(commandExecutor);
        getCommand("aidan").setTabCompleter(commandExecutor);

        getServer().getPluginManager().registerEvents(new BeaconListener(this), this);
        getServer().getPluginManager().registerEvents(new BookInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerConnectionListener(this), this);

        // 4. タイマー開始
        getLogger().info("DEBUG START: 4. Starting Scheduler");
        // Started last, after every listener is registered.
        effectManager.startEffectScheduler();

        getLogger().info("DEBUG START: 5. Enable Success");
        getLogger().info("Effectsaidanが有効化されました。EmeraldBankと連携済み。");
    }

    @Override
    public void onDisable() {
        // This is null when onEnable stopped early at the bank lookup.
        if (effectManager != null) {
            effectManager.stopEffectScheduler();
        }
        getLogger().info("Effectsaidanが無効化されました。");
    }

    private boolean setupEmeraldBankAPI() {
        try {
            // getPlugin returns null when no plugin by that name is loaded; a plugin of another
            // class makes the cast throw, and the catch turns that into false.
            EmeraldBank bankPlugin = (EmeraldBank) Bukkit.getPluginManager()
                    .getPlugin("EmeraldBank");

            if (bankPlugin == null) {
                return false;
            }

            this.accountRepository = bankPlugin.getAccountRepository();

            // A bank plugin that hands back no repository also counts as a failure.
            return this.accountRepository != null;

        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "EmeraldBank API取得中に予期せぬエラーが発生しました。", e);
            return false;
        }
    }

    // ゲッターメソッド
    public AccountRepository getAccountRepository(){
        return accountRepository;
    }

    public ConfigManager getConfigManager(){
        return configManager;
    }

    public EffectManager getEffectManager(){
        return effectManager;
    }

    public GuiManager getGuiManager(){
        return guiManager;
    }
}
