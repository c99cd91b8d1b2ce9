// EmeraldBankプラグインのスタンドイン: 本物のプラグインではなく、Effectsaidanが呼ぶ getAccountRepository() だけを持つ。
package com.yourname.emerald_bank;

import org.bukkit.plugin.java.JavaPlugin;

public class EmeraldBank extends JavaPlugin {

    private final AccountRepository accountRepository = new AccountRepository();

    public AccountRepository getAccountRepository() {
        return accountRepository;
    }
}
