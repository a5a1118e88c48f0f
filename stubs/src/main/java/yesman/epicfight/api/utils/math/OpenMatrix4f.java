/* Stand-in for Epic Fight's OpenMatrix4f: a column-major 4x4 matrix (m30-m32 hold the translation); the math goes through JOML. */
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class OpenMatrix4f {
    public float m00 = 1.0F, m01, m02, m03, m10, m11 = 1.0F, m12, m13, m20, m21, m22 = 1.0F, m23, m30, m31, m32, m33 = 1.0F;

    public OpenMatrix4f load(OpenMatrix4f source) {
        return set(source.toJoml());
    }

    /** this = this * right */
    public OpenMatrix4f mulBack(OpenMatrix4f right) {
        return mul(this, right, this);
    }

    public OpenMatrix4f translate(Vec3f offset) {
        return set(toJoml().translate(offset.x, offset.y, offset.z));
    }

    public OpenMatrix4f rotate(float radians, Vec3f axis) {
        return set(toJoml().rotate(radians, axis.x, axis.y, axis.z));
    }

    /** dest = left * right */
    public static OpenMatrix4f mul(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest) {
        return dest.set(left.toJoml().mul(right.toJoml()));
    }

    public static OpenMatrix4f invert(OpenMatrix4f source, OpenMatrix4f dest) {
        return dest.set(source.toJoml().invert());
    }

    public static Vec4f transform(OpenMatrix4f matrix, Vec4f source, Vec4f dest) {
        Vector4f result = new Vector4f(source.x, source.y, source.z, source.w).mul(matrix.toJoml());
        dest.set(result.x, result.y, result.z, result.w);
        return dest;
    }

    public static OpenMatrix4f removeTranslation(OpenMatrix4f source, OpenMatrix4f dest) {
        dest.load(source);
        dest.m30 = dest.m31 = dest.m32 = 0.0F;
        return dest;
    }

    public static Matrix4f exportToMojangMatrix(OpenMatrix4f source, Matrix4f dest) {
        return dest.set(source.toJoml());
    }

    private Matrix4f toJoml() {
        return new Matrix4f(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
    }

    private OpenMatrix4f set(Matrix4f m) {
        m00 = m.m00(); m01 = m.m01(); m02 = m.m02(); m03 = m.m03();
        m10 = m.m10(); m11 = m.m11(); m12 = m.m12(); m13 = m.m13();
        m20 = m.m20(); m21 = m.m21(); m22 = m.m22(); m23 = m.m23();
        m30 = m.m30(); m31 = m.m31(); m32 = m.m32(); m33 = m.m33();
        return this;
    }
}
