/* Stand-in for Epic Fight's LivingEntityPatch: the Epic Fight side of a living entity (armature, animator, the state its playing animation gives it, yaw, side). */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class LivingEntityPatch<T extends LivingEntity> extends HurtableEntityPatch<T> {
    private final Animator animator = original != null && original.m_9236_().m_5776_() ? new ClientAnimator(this) : new Animator(this);
    public LivingMotion currentLivingMotion = LivingMotions.IDLE;
    private Armature armature;

    protected LivingEntityPatch() {
    }

    /** Epic Fight gives each patch its entity type's skeleton; the host's living entities are bipeds. */
    protected LivingEntityPatch(T original) {
        super(original);
        armature = Armatures.BIPED.get();
    }

    /** A patch with a model skeleton, not attached to its entity's capability. */
    public LivingEntityPatch(T original, Armature armature) {
        this.original = original;
        this.armature = armature;
    }

    public Armature getArmature() {
        return armature;
    }

    public Animator getAnimator() {
        return animator;
    }

    /** The animator of a client entity. */
    public ClientAnimator getClientAnimator() {
        return (ClientAnimator) animator;
    }

    /** Picks the living motion from how the entity moves; the host's only motion is IDLE, so it stays. */
    public void updateMotion(boolean considerInaction) {
    }

    public EntityState getEntityState() {
        AnimationPlayer player = animator.getPlayerFor(null);
        return !player.isEmpty() && player.getAnimation().get() instanceof StaticAnimation animation
                ? animation.getState(player.getElapsedTime()) : EntityState.DEFAULT;
    }

    /** The held item's Epic Fight data: no item carries any here (the mod registers none), so it is the empty one. */
    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return CapabilityItem.EMPTY;
    }

    /** The same, for an off-hand item used together with the main hand. */
    public CapabilityItem getAdvancedHoldingItemCapability(InteractionHand hand) {
        return getHoldingItemCapability(hand);
    }

    public boolean isStunned() {
        return getEntityState().hurt();
    }

    /** Plays here and on every client that sees this entity. */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        // This stub plays the animation only on this side, unlike Epic Fight, which also sends it
        // to the clients tracking the entity.
        animator.playAnimation(animation, transitionTimeModifier);
    }

    public float getYRot() {
        return original.m_146908_();
    }

    public void setYRot(float value) {
        original.m_146922_(value);
    }

    /** Entity states are read from the playing animation when asked, so there is nothing to refresh. */
    public void updateEntityState() {
    }

    public boolean isLogicalClient() {
        return original.m_9236_().m_5776_();
    }

    /** Every tick of the entity (Epic Fight ticks patches on LivingTickEvent): the animator advances. */
    public void tick() {
        animator.tick();
    }
}
