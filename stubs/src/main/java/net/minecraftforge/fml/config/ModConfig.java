/* Stand-in for Forge's ModConfig: one registered config spec of a mod, its type, file name and loaded data. */
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import net.minecraftforge.common.ForgeConfigSpec;

import java.nio.file.Path;

public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private CommentedConfig configData;

    /**
     * Only stores its arguments, where Forge's constructor takes the mod container and hands the
     * new config to its config tracker.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** The loaded data, or null before loading. */
    public CommentedConfig getConfigData() {
        return configData;
    }

    /** The file the loaded data lives in, or null before loading. */
    public Path getFullPath() {
        return configData instanceof FileConfig file ? file.getNioPath() : null;
    }

    public void save() {
        spec.save();
    }

    void setConfigData(CommentedConfig data) {
        configData = data;
        spec.setConfig(data);
    }

    @Override
    public String toString() {
        return "ModConfig[" + modId + ", " + type + ", " + fileName + "]";
    }

    public enum Type {
        COMMON, CLIENT, SERVER;
    }
}
