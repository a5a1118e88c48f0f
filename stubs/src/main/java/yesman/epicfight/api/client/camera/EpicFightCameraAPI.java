/* Stand-in for Epic Fight's EpicFightCameraAPI: the client camera's lock-on flag and focused entity. */
package yesman.epicfight.api.client.camera;

import net.minecraft.world.entity.LivingEntity;

public class EpicFightCameraAPI {
    private static final EpicFightCameraAPI INSTANCE = new EpicFightCameraAPI();
    private LivingEntity focusingEntity;
    private boolean lockingOnTarget;

    public static EpicFightCameraAPI getInstance() {
        return INSTANCE;
    }

    /** Turning it off drops the focus; the host picks no target when it is turned on. */
    public void setLockOn(boolean flag) {
        lockingOnTarget = flag;
        if (!flag) {
            focusingEntity = null;
        }
    }

    /** End of the client tick: the host's camera has nothing to update. */
    public void postClientTick() {
    }

    /** Tells the server the target; the host keeps no server-side targeting. */
    private void sendTargeting(LivingEntity target) {
    }
}
