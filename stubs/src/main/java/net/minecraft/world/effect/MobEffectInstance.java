/* Stand-in for Minecraft's MobEffectInstance: an effect applied for a number of ticks. */
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;

    public MobEffectInstance(MobEffect effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }
}
