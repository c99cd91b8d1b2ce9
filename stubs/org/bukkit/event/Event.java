// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.event;

// キャンセルできるイベントの状態もここに持つ
public abstract class Event {

    /**
     * Any event can be cancelled here; Bukkit requires Cancellable.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
