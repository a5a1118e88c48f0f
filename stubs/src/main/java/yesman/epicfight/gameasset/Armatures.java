/* Stand-in for Epic Fight's Armatures: the skeletons the mod names. */
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public final class Armatures {
    /**
     * A single Root joint, unlike Epic Fight's many-jointed biped.
     */
    public static final AssetAccessor<Armature> BIPED = AssetAccessor.of(new ResourceLocation("epicfight", "entity/biped"),
            new Armature(new Joint("Root", 0, new OpenMatrix4f())));

    private Armatures() {
    }
}
