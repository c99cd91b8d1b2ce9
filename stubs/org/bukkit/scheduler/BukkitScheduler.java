// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

// サーバーが進めたティック数 (1秒 = 20ティック) に合わせてタスクを実行する
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    // 次のティックで一度だけ実行
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1L, 0L);
    }

    // delay ティック後から period ティックごとに実行 (period が 0 以下なら一度だけ)
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A period of 0 runs once here, while Bukkit treats 0 as every tick and makes only
        // negative periods one-shot.
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        currentTick++;
        for (BukkitTask scheduled : new ArrayList<>(tasks)) {
            if (scheduled.isCancelled() || scheduled.nextTick != currentTick) {
                continue;
            }
            scheduled.task.run();
            if (scheduled.period > 0) {
                scheduled.nextTick += scheduled.period;
            } else {
                scheduled.cancel();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
