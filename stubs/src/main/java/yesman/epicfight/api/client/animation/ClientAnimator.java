/* Stand-in for Epic Fight's ClientAnimator: the client animator of an entity, which knows its owner patch. */
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientAnimator extends Animator {
    private final LivingEntityPatch<?> owner;

    public ClientAnimator(LivingEntityPatch<?> owner) {
        super(owner);
        this.owner = owner;
    }

    public LivingEntityPatch<?> getOwner() {
        return owner;
    }
}
