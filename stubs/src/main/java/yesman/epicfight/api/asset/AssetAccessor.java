/* Stand-in for Epic Fight's AssetAccessor: a registered asset and its name. */
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> {
    O get();

    ResourceLocation registryName();
}
