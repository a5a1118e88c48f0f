/* Stand-in for Epic Fight's AssetAccessor: a handle on a registered asset (an animation), named by its registry id. */
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> {
    ResourceLocation registryName();
}
