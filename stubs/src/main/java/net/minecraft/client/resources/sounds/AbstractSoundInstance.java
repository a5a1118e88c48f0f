/* Stand-in for Minecraft's AbstractSoundInstance: id, source, volume and the Sound it resolved to. */
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    /** sound */
    protected Sound f_119570_;
    protected final SoundSource source;
    protected final ResourceLocation location;
    /** volume */
    protected float f_119573_ = 1F;
    /**
     * Stored but never read in this stub, which has no getPitch; Minecraft's getPitch scales this
     * value by the Sound's sampled pitch.
     */
    protected float pitch = 1F;
    protected boolean looping;
    /** attenuation */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative */
    protected boolean f_119582_;
    protected final RandomSource random;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this(event.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.m_120384_(location);
        f_119570_ = events == null ? SoundManager.f_120344_ : events.getSound(random);
        return events;
    }

    @Override
    public Sound getSound() {
        return f_119570_;
    }

    @Override
    public SoundSource m_8070_() {
        return source;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public float getVolume() {
        return f_119573_ * f_119570_.m_235146_().m_214084_(random);
    }
}
