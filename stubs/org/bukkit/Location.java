// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit;

// 出力用に座標だけを持つ
public class Location {

    private final double x;
    private final double y;
    private final double z;

    /**
     * The world argument is dropped, unlike Bukkit's Location.
     */
    public Location(World world, double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + (int) x + ", " + (int) y + ", " + (int) z + ")";
    }
}
