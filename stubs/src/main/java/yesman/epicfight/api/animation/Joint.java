/* Stand-in for Epic Fight's Joint: a bone with its bind-pose local transform, its inverse bind (to-origin) matrix and children. */
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.List;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Joint {
    private final String name;
    private final int jointId;
    private final OpenMatrix4f localTransform;
    private final OpenMatrix4f toOrigin = new OpenMatrix4f();
    private final List<Joint> subJoints = new ArrayList<>();

    public Joint(String name, int jointId, OpenMatrix4f localTransform) {
        this.name = name;
        this.jointId = jointId;
        this.localTransform = localTransform;
    }

    public void addSubJoints(Joint... joints) {
        subJoints.addAll(List.of(joints));
    }

    /** Computes the to-origin matrices of this joint and its children from the parent's bind transform. */
    public void initOriginTransform(OpenMatrix4f parentTransform) {
        OpenMatrix4f bind = OpenMatrix4f.mul(parentTransform, localTransform, new OpenMatrix4f());
        OpenMatrix4f.invert(bind, toOrigin);
        subJoints.forEach(joint -> joint.initOriginTransform(bind));
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return jointId;
    }

    public OpenMatrix4f getLocalTransform() {
        return localTransform;
    }

    public OpenMatrix4f getToOrigin() {
        return toOrigin;
    }

    public List<Joint> getSubJoints() {
        return subJoints;
    }
}
