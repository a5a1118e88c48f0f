/* Stand-in for Epic Fight's Armatures: the skeletons the mod names. */
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public final class Armatures {
    private record Entry(ResourceLocation registryName, Armature get) implements AssetAccessor<Armature> {
    }

    public static final AssetAccessor<Armature> BIPED = new Entry(new ResourceLocation("epicfight", "entity/biped"), new Armature());

    private Armatures() {
    }
}
