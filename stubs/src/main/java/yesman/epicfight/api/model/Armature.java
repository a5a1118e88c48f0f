/* Stand-in for Epic Fight's Armature: the joint tree, joints by id, and a joint's posed model-space transform. */
package yesman.epicfight.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    public final Joint rootJoint;
    private final Map<Integer, Joint> jointById = new HashMap<>();

    public Armature(Joint rootJoint) {
        this.rootJoint = rootJoint;
        rootJoint.initOriginTransform(new OpenMatrix4f());
        index(rootJoint);
    }

    private void index(Joint joint) {
        jointById.put(joint.getId(), joint);
        joint.getSubJoints().forEach(this::index);
    }

    public Joint searchJointById(int id) {
        return jointById.get(id);
    }

    /** Product, from the root down to the joint, of each joint's local transform and its pose transform. */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        OpenMatrix4f result = new OpenMatrix4f();
        List<Joint> path = new ArrayList<>();
        path(rootJoint, joint, path);
        for (Joint step : path) {
            result.mulBack(step.getLocalTransform()).mulBack(pose.getOrDefaultTransform(step.getName()));
        }
        return result;
    }

    private static boolean path(Joint from, Joint to, List<Joint> path) {
        path.add(from);
        if (from == to) return true;
        for (Joint child : from.getSubJoints()) {
            if (path(child, to, path)) return true;
        }
        path.remove(path.size() - 1);
        return false;
    }
}
