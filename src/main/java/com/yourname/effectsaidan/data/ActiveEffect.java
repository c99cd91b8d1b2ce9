/*
 * Mutable record of one running effect: a fixed type, a changeable level, and a remaining time in
 * seconds that callers can extend, reset or count down one second at a time.
 */
package com.yourname.effectsaidan.data;

public class ActiveEffect {

    private final EffectType type;
    private int level;
    private int remainingTime; // 残り時間 (秒)

    public ActiveEffect(EffectType type, int level, int remainingTime) {
        this.type = type;
        this.level = level;
        this.remainingTime = remainingTime;
    }

    public EffectType getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    // レベルを設定
    public void setLevel(int level) {
        this.level = level;
    }

    // 時間を追加
    public void addTime(int seconds) {
        this.remainingTime += seconds;
    }

    // 残り時間を再設定
    public void setRemainingTime(int seconds) {
        this.remainingTime = seconds;
    }

    // タイマー減算（0未満にはならない）
    public void decreaseTime() {
        if (this.remainingTime > 0) {
            this.remainingTime--;
        }
    }
}
