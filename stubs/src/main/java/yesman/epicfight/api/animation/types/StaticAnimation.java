/* Stand-in for Epic Fight's StaticAnimation: a registered animation, its file location, clip and the entity states it sets over time. */
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    private record StateWindow(float start, float end, EntityState<?> state, Object value) {
    }

    private final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    private final AssetAccessor<? extends Armature> armature;
    private final AnimationClip clip = new AnimationClip();
    private final List<StateWindow> states = new ArrayList<>();
    private ResourceLocation location;

    public StaticAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        super(transitionTime);
        this.accessor = accessor;
        this.armature = armature;
        this.location = accessor.registryName();
    }

    public void setResourceLocation(String namespace, String path) {
        location = new ResourceLocation(namespace, path);
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAccessor() {
        return accessor;
    }

    public AnimationClip getAnimationClip() {
        return clip;
    }

    @Override
    public float getTotalTime() {
        return clip.getClipTime();
    }

    public Pose getPoseByTime(LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        return new Pose();
    }

    public TimePair newTimePair(float start, float end) {
        return new TimePair(start, end);
    }

    /** The value the animation gives a state at that time, or the state's default. */
    @SuppressWarnings("unchecked")
    public <T> T getState(EntityState<T> state, float time) {
        T value = state.defaultValue();
        for (StateWindow window : states) {
            if (window.state == state && time >= window.start && time < window.end) {
                value = (T) window.value;
            }
        }
        return value;
    }

    public final class TimePair {
        private final float start;
        private final float end;

        private TimePair(float start, float end) {
            this.start = start;
            this.end = end;
        }

        public <T> TimePair addStateRemoveOld(EntityState<T> state, T value) {
            states.removeIf(window -> window.state == state && window.start < end && window.end > start);
            states.add(new StateWindow(start, end, state, value));
            return this;
        }
    }
}
