// ゲームサーバーAPI (org.bukkit) のスタンドイン
package org.bukkit.configuration.file;

import java.util.Map;

// config.yml の内容 (SnakeYAMLで読んだマップ) をドット区切りのパスで引く
public class FileConfiguration {

    private final Map<?, ?> root;

    public FileConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            // Numeric YAML keys are not found by string lookup here, unlike Bukkit, which stores
            // keys as text.
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }
}
