/* Stand-in for Epic Fight's TransformSheet: one joint's keyframes over time, translations only here, linearly interpolated. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

public class TransformSheet {
    private final float[] times;
    private final Vec3f[] translations;

    public TransformSheet(float[] times, Vec3f[] translations) {
        this.times = times;
        this.translations = translations;
    }

    public OpenMatrix4f getInterpolatedTransform(float time) {
        int next = 0;
        while (next < times.length - 1 && times[next] < time) next++;
        int prev = Math.max(0, next - 1);
        float span = times[next] - times[prev];
        float t = span <= 0.0F ? 1.0F : Math.min(1.0F, Math.max(0.0F, (time - times[prev]) / span));
        Vec3f a = translations[prev], b = translations[next];
        return new OpenMatrix4f().translate(new Vec3f(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t));
    }
}
