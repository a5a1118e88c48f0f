/* Stand-in for Blaze3D's PoseStack: a stack of poses (position and normal matrices). */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose), new Matrix3f(stack.peek().normal)));
    }

    /** popPose */
    public void m_85849_() {
        stack.pop();
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        // Only the position matrix is scaled; Minecraft also updates the normal matrix, flipping
        // or inverse-scaling it.
        stack.peek().pose.scale(x, y, z);
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    /** setIdentity */
    public void m_166856_() {
        stack.peek().pose.identity();
        stack.peek().normal.identity();
    }

    /** mulPoseMatrix */
    public void m_252931_(Matrix4f matrix) {
        stack.peek().pose.mul(matrix);
    }

    /** last */
    public Pose m_85850_() {
        return stack.peek();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
