/* Stand-in for Epic Fight's EpicFightCameraAPI: the client's lock-on, its on/off state and the entity it focuses. */
package yesman.epicfight.api.client.camera;

import net.minecraft.world.entity.LivingEntity;

public class EpicFightCameraAPI {
    private static final EpicFightCameraAPI INSTANCE = new EpicFightCameraAPI();
    private boolean lockOn;
    private LivingEntity focusing;

    public static EpicFightCameraAPI getInstance() {
        return INSTANCE;
    }

    public boolean isLockingOnTarget() {
        return lockOn;
    }

    public void setLockOn(boolean value) {
        lockOn = value;
    }

    public LivingEntity getFocusingEntity() {
        return focusing;
    }

    /** The entity the camera focuses, as Epic Fight's target search picks it. */
    public void setFocusingEntity(LivingEntity entity) {
        focusing = entity;
    }
}
