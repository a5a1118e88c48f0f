/* Stand-in for Epic Fight's AssetAccessor: a handle on a registered asset (an animation), named by its registry id. */
package yesman.epicfight.api.asset;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> extends Supplier<O> {
    ResourceLocation registryName();

    /** A handle on an asset registered under a name (what Epic Fight's registries hand out). */
    static <O> AssetAccessor<O> of(ResourceLocation name, O asset) {
        return new AssetAccessor<>() {
            @Override
            public ResourceLocation registryName() {
                return name;
            }

            @Override
            public O get() {
                return asset;
            }
        };
    }
}
