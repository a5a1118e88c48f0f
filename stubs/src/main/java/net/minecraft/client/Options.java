/* Stand-in for Minecraft's Options: the client options the mod reads. */
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0D);

    /** fovEffectScale */
    public OptionInstance<Double> m_231925_() {
        return fovEffectScale;
    }
}
