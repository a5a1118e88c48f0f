/* Stand-in for Minecraft's Options: the client options the mod reads (camera type, FOV effect scale, GUI-hidden flag, sound volumes). */
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    /** hideGui */
    public boolean f_92062_;
    /**
     * Always 1.0 here, with no way to change it; Minecraft reads it from options.txt.
     */
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0D);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType */
    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    /** fovEffectScale */
    public OptionInstance<Double> m_231925_() {
        return fovEffectScale;
    }

    /** getSoundSourceVolume */
    public float m_92147_(SoundSource source) {
        return volumes.getOrDefault(source, 1F);
    }

    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }
}
