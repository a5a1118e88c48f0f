/* Stand-in for Forge's config tracker: the registered mod configs and the TOML loading the stand-in loader calls. */
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All static here; Forge's tracker is the ConfigTracker.INSTANCE singleton.
 */
public final class ConfigTracker {
    private static final Map<String, ModConfig> BY_FILE = new LinkedHashMap<>();

    private ConfigTracker() {
    }

    /** Registers a config; registering the same spec under the same file again (a second boot) keeps the first. */
    public static synchronized ModConfig register(ModConfig config) {
        // Forge's tracker throws on any repeated file name, same spec or not.
        ModConfig existing = BY_FILE.get(config.getFileName());
        if (existing != null) {
            if (existing.getSpec() == config.getSpec() && existing.getType() == config.getType()) return existing;
            throw new IllegalStateException("Config file " + config.getFileName() + " is already registered by " + existing);
        }
        BY_FILE.put(config.getFileName(), config);
        return config;
    }

    public static synchronized List<ModConfig> getConfigs(ModConfig.Type type) {
        return BY_FILE.values().stream().filter(c -> c.getType() == type).toList();
    }

    /**
     * Opens or creates configDir/fileName as TOML for every registered config of the type, corrects it
     * against the spec (missing or invalid values get defaults), writes it back and attaches it to the spec.
     * Returns the loaded configs, in registration order, for the caller to post ModConfigEvent.Loading.
     */
    public static synchronized List<ModConfig> loadConfigs(ModConfig.Type type, Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config directory " + configDir, e);
        }
        List<ModConfig> loaded = new ArrayList<>();
        for (ModConfig config : getConfigs(type)) {
            if (config.getConfigData() instanceof FileConfig previous) previous.close();
            config.setConfigData(open(configDir.resolve(config.getFileName())));
            loaded.add(config);
        }
        return loaded;
    }

    private static CommentedFileConfig open(Path file) {
        CommentedFileConfig data = build(file);
        try {
            data.load();
        } catch (ParsingException e) {
            // An unreadable file is kept aside as .bak and replaced by defaults.
            data.close();
            try {
                Files.move(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException io) {
                throw new UncheckedIOException("Cannot move aside broken config " + file, io);
            }
            data = build(file);
            data.load();
        }
        return data;
    }

    /**
     * No file watching here; Forge reloads a config when its file changes on disk.
     */
    private static CommentedFileConfig build(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY)
                .writingMode(WritingMode.REPLACE)
                .build();
    }
}
