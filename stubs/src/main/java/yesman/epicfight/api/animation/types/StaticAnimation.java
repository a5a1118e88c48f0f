/* Stand-in for Epic Fight's StaticAnimation: a registered animation with a length, its clip, properties,
   entity-state windows over its time, per-joint transform sheets and time events. */
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    private record StateWindow(float start, float end, EntityState.StateFactor<?> factor, Object value) {
    }

    private final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    private final Map<String, TransformSheet> jointTransforms;
    private final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    private final List<StateWindow> states = new ArrayList<>();
    private final List<AnimationEvent.InTimeEvent> inTimeEvents = new ArrayList<>();
    private final AnimationClip clip = new AnimationClip();
    private float pairStart;
    private float pairEnd;

    public StaticAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, float totalTime) {
        super(totalTime);
        this.accessor = accessor;
        this.jointTransforms = Map.of();
    }

    public StaticAnimation(float totalTime, Map<String, TransformSheet> jointTransforms) {
        super(totalTime);
        this.accessor = null;
        this.jointTransforms = jointTransforms;
    }

    /** An animation read from its file for an armature: the host loads no keyframes, so its clip and length are 0. */
    public StaticAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        this(accessor, 0.0F);
    }

    /** Names the animation's file; the host reads none. */
    public void setResourceLocation(String namespace, String path) {
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAccessor() {
        return accessor;
    }

    public AnimationClip getAnimationClip() {
        return clip;
    }

    /** Whether it plays on the main frame (an action), not as a living-motion loop. */
    public boolean isMainFrameAnimation() {
        return false;
    }

    public ResourceLocation getRegistryName() {
        return accessor == null ? null : accessor.registryName();
    }

    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) {
        return Optional.ofNullable((V) properties.get(property));
    }

    /** Opens a time window [start, end) for the states added next. */
    public StaticAnimation newTimePair(float start, float end) {
        pairStart = start;
        pairEnd = end;
        return this;
    }

    public <T> StaticAnimation addStateRemoveOld(EntityState.StateFactor<T> factor, T value) {
        states.removeIf(window -> window.factor == factor && window.start == pairStart && window.end == pairEnd);
        states.add(new StateWindow(pairStart, pairEnd, factor, value));
        return this;
    }

    /** The entity state at this elapsed time: the values of every window that covers it. */
    public EntityState getState(float time) {
        Map<EntityState.StateFactor<?>, Object> values = new HashMap<>();
        for (StateWindow window : states) {
            if (time >= window.start && time < window.end) {
                values.put(window.factor, window.value);
            }
        }
        return new EntityState(values);
    }

    public StaticAnimation addEvents(AnimationEvent.InTimeEvent... events) {
        inTimeEvents.addAll(List.of(events));
        return this;
    }

    public List<AnimationEvent.InTimeEvent> getInTimeEvents() {
        return inTimeEvents;
    }

    public Pose getPoseByTime(LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        Pose pose = new Pose();
        jointTransforms.forEach((joint, sheet) -> pose.putJointData(joint, sheet.getInterpolatedTransform(time)));
        return pose;
    }
}
