/* Stand-in for Minecraft's SimpleSoundInstance: a plain, untickable sound. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    /**
     * The delay and the x, y, z arguments are ignored in this stub, while Minecraft's
     * SimpleSoundInstance keeps them for the sound engine.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z,
                               boolean relative) {
        super(location, source, random);
        this.f_119573_ = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.f_119580_ = attenuation;
        this.f_119582_ = relative;
    }
}
