/* Stand-in for Epic Fight's AnimationManager: animation accessors made by the registry event's builders. */
package yesman.epicfight.api.animation;

import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class AnimationManager {
    private AnimationManager() {
    }

    public interface AnimationAccessor<A extends StaticAnimation> extends AssetAccessor<A> {
    }

    /** Creates the animation on first use, as Epic Fight loads it lazily. */
    private static final class Accessor<A extends StaticAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation registryName;
        private final Function<AnimationAccessor<A>, A> factory;
        private A animation;

        Accessor(ResourceLocation registryName, Function<AnimationAccessor<A>, A> factory) {
            this.registryName = registryName;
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
    }

    public static final class AnimationBuilder {
        private final String modid;

        public AnimationBuilder(String modid) {
            this.modid = modid;
        }

        public <A extends StaticAnimation> AnimationAccessor<A> nextAccessor(String path, Function<AnimationAccessor<A>, A> factory) {
            return new Accessor<>(new ResourceLocation(modid, path), factory);
        }
    }

    /** Posted on the mod bus while the game loads; each mod adds its animations through a builder. */
    public static class AnimationRegistryEvent extends Event {
        public void newBuilder(String modid, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(modid));
        }
    }
}
