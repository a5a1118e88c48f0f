/* Stand-in for Epic Fight's Pose: each animated joint's transform, by joint name. */
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Pose {
    private final Map<String, OpenMatrix4f> joints = new HashMap<>();

    public void putJointData(String name, OpenMatrix4f transform) {
        joints.put(name, transform);
    }

    /** The joint's transform, identity when the pose does not move it. */
    public OpenMatrix4f getOrDefaultTransform(String name) {
        return joints.getOrDefault(name, new OpenMatrix4f());
    }
}
