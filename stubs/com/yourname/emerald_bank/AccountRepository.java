// EmeraldBankプラグインのスタンドイン: プレイヤーごとのエメラルド残高をサーバーの動作中だけメモリに保持する。
package com.yourname.emerald_bank;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountRepository {

    private final Map<UUID, Long> balances = new HashMap<>();

    // 一度も設定されていない口座は 0
    public long getBalance(UUID playerId) {
        return balances.getOrDefault(playerId, 0L);
    }

    public void setBalance(UUID playerId, long balance) {
        balances.put(playerId, balance);
    }
}
