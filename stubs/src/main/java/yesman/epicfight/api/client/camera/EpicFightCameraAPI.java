/* Stand-in for Epic Fight's EpicFightCameraAPI: the client camera's lock-on, its on/off state and the entity it focuses. */
package yesman.epicfight.api.client.camera;

import net.minecraft.world.entity.LivingEntity;

public class EpicFightCameraAPI {
    private static final EpicFightCameraAPI INSTANCE = new EpicFightCameraAPI();
    private LivingEntity focusingEntity;
    private boolean lockingOnTarget;

    public static EpicFightCameraAPI getInstance() {
        return INSTANCE;
    }

    public boolean isLockingOnTarget() {
        return lockingOnTarget;
    }

    public LivingEntity getFocusingEntity() {
        return focusingEntity;
    }

    /** The entity the camera focuses, as Epic Fight's target search picks it. */
    public void setFocusingEntity(LivingEntity entity) {
        focusingEntity = entity;
    }

    /** The host picks no target when it is turned on; the focus stays as it was. */
    public void setLockOn(boolean flag) {
        lockingOnTarget = flag;
    }

    /** End of the client tick: the host's camera has nothing to update. */
    public void postClientTick() {
    }

    /** Tells the server the target; the host keeps no server-side targeting. */
    private void sendTargeting(LivingEntity target) {
    }
}
