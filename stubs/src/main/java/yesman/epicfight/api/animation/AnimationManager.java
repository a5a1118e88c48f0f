/* Stand-in for Epic Fight's AnimationManager: accessors for registered animations, and the builder mods register them with. */
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class AnimationManager {
    private static final Map<ResourceLocation, AnimationAccessor<?>> BY_NAME = new LinkedHashMap<>();

    private AnimationManager() {
    }

    public static final class AnimationAccessor<A extends DynamicAnimation> implements AssetAccessor<A> {
        private final ResourceLocation registryName;
        private final int id;
        private A animation;

        private AnimationAccessor(ResourceLocation registryName, int id) {
            this.registryName = registryName;
            this.id = id;
        }

        @Override
        public A get() {
            return animation;
        }

        @Override
        public ResourceLocation registryName() {
            return registryName;
        }

        public int id() {
            return id;
        }
    }

    public static class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) {
            this.namespace = namespace;
        }

        /** Registers the next animation under namespace:path; the constructor receives its accessor. */
        public <T extends StaticAnimation> AnimationAccessor<T> nextAccessor(String path, Function<AnimationAccessor<T>, T> constructor) {
            ResourceLocation name = new ResourceLocation(namespace, path);
            if (BY_NAME.containsKey(name)) {
                throw new IllegalStateException("Animation " + name + " registered twice");
            }
            AnimationAccessor<T> accessor = new AnimationAccessor<>(name, BY_NAME.size() + 1);
            BY_NAME.put(name, accessor);
            accessor.animation = constructor.apply(accessor);
            return accessor;
        }
    }
}
