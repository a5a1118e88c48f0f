/* Stand-in for Epic Fight's AssetAccessor: a handle resolving to an asset such as an animation. */
package yesman.epicfight.api.asset;

import java.util.function.Supplier;

public interface AssetAccessor<O> extends Supplier<O> {
}
