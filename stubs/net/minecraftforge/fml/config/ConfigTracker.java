// Stand-in for Forge 47's net.minecraftforge.fml.config.ConfigTracker (GalraTra test host).
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the registered configs; loads a type's configs from TOML files in a folder (written with defaults when missing). */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final Map<String, ModConfig> fileMap = new LinkedHashMap<>();

    private ConfigTracker() {
    }

    public synchronized void trackConfig(ModConfig config) {
        // A second config with the same file name silently replaces the first here, unlike Forge,
        // which throws on such a file conflict.
        fileMap.put(config.getFileName(), config);
    }

    public synchronized List<ModConfig> configsOf(ModConfig.Type type) {
        List<ModConfig> result = new ArrayList<>();
        for (ModConfig config : fileMap.values()) {
            if (config.getType() == type) {
                result.add(config);
            }
        }
        return result;
    }

    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configsOf(type)) {
            openConfig(config, configDir);
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configsOf(type)) {
            config.getSpec().acceptConfig(null);
        }
    }

    private void openConfig(ModConfig config, Path configDir) {
        Path file = configDir.resolve(config.getFileName());
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            Files.createDirectories(file.getParent());
            boolean exists = Files.exists(file);
            if (exists) {
                new TomlParser().parse(file, data, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
            }
            if (config.getSpec().correct(data) > 0) {
                new TomlWriter().write(data, file, WritingMode.REPLACE);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
        // No ModConfigEvent is posted here and the file is not watched for later edits, unlike
        // Forge, which fires a loading event and reloads changed files.
        config.getSpec().acceptConfig(data);
    }
}
