/* Stand-in for Epic Fight's MathUtils: the look vector of a pitch and yaw in degrees. */
package yesman.epicfight.api.utils.math;

import net.minecraft.world.phys.Vec3;

public final class MathUtils {
    private MathUtils() {
    }

    public static Vec3 getVectorForRotation(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }
}
