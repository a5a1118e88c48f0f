/* Stand-in for Epic Fight's AnimationManager: animation accessors registered by name from the registry event's builders. */
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class AnimationManager {
    private static final Map<ResourceLocation, AnimationAccessor<?>> BY_NAME = new LinkedHashMap<>();

    private AnimationManager() {
    }

    public interface AnimationAccessor<A extends StaticAnimation> extends AssetAccessor<A> {
        int id();
    }

    /** Creates the animation on first use, as Epic Fight loads it lazily. */
    private static final class Accessor<A extends StaticAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation registryName;
        private final int id;
        private final Function<AnimationAccessor<A>, A> factory;
        private A animation;

        Accessor(ResourceLocation registryName, int id, Function<AnimationAccessor<A>, A> factory) {
            this.registryName = registryName;
            this.id = id;
            this.factory = factory;
        }

        @Override
        public A get() {
            if (animation == null) {
                animation = factory.apply(this);
            }
            return animation;
        }

        @Override
        public ResourceLocation registryName() {
            return registryName;
        }

        @Override
        public int id() {
            return id;
        }
    }

    public static final class AnimationBuilder {
        private final String modid;

        public AnimationBuilder(String modid) {
            this.modid = modid;
        }

        public <A extends StaticAnimation> AnimationAccessor<A> nextAccessor(String path, Function<AnimationAccessor<A>, A> factory) {
            Accessor<A> accessor = new Accessor<>(new ResourceLocation(modid, path), BY_NAME.size() + 1, factory);
            BY_NAME.put(accessor.registryName(), accessor);
            return accessor;
        }
    }

    /** Posted on the mod bus while the game loads; each mod adds its animations through a builder. */
    public static class AnimationRegistryEvent extends Event {
        public void newBuilder(String modid, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(modid));
        }
    }
}
