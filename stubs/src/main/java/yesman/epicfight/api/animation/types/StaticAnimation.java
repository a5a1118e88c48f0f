/* Stand-in for Epic Fight's StaticAnimation: a length, per-joint transform sheets and time events. */
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation {
    private final float totalTime;
    private final Map<String, TransformSheet> jointTransforms;
    private final List<AnimationEvent.InTimeEvent> inTimeEvents = new ArrayList<>();

    public StaticAnimation(float totalTime, Map<String, TransformSheet> jointTransforms) {
        this.totalTime = totalTime;
        this.jointTransforms = jointTransforms;
    }

    public StaticAnimation addEvents(AnimationEvent.InTimeEvent... events) {
        inTimeEvents.addAll(List.of(events));
        return this;
    }

    public List<AnimationEvent.InTimeEvent> getInTimeEvents() {
        return inTimeEvents;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public Pose getPoseByTime(LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        Pose pose = new Pose();
        jointTransforms.forEach((joint, sheet) -> pose.putJointData(joint, sheet.getInterpolatedTransform(time)));
        return pose;
    }
}
