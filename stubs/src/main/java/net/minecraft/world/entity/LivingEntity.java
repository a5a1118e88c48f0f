/* Stand-in for Minecraft's LivingEntity: health, head and body rotation and active mob effects on top of Entity, hurt through
   Forge's hurt, damage and death hooks. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    /**
     * Health starts at a fixed 20 here, while Minecraft starts a living entity at its max-health
     * attribute.
     */
    private float health = 20.0F;
    private float yHeadRot;
    private float yBodyRot;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** tick: Forge's living tick hook first */
    @Override
    public void m_8119_() {
        if (!MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            super.m_8119_();
        }
    }

    /** hurt: LivingHurtEvent, then LivingDamageEvent with the final amount, health drops, then LivingDeathEvent if dying */
    public boolean m_6469_(DamageSource source, float amount) {
        // Forge's attack hook comes first: a cancelled LivingAttackEvent stops the attack.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        // Unlike Minecraft's hurt, no invulnerability ticks, armor, absorption or totem apply
        // here, so back-to-back hits each take the full amount.
        if (m_9236_().f_46443_ || m_20147_() || m_21224_()) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return false;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (!MinecraftForge.EVENT_BUS.post(damage)) {
            m_21153_(health - damage.getAmount());
        }
        if (m_21224_()) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        }
        return true;
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(float value) {
        // Clamped only below here; Minecraft also caps health at the max-health attribute.
        health = Math.max(0.0F, value);
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return health <= 0.0F;
    }

    /** setYHeadRot */
    public void m_5616_(float value) {
        yHeadRot = value;
    }

    /** setYBodyRot */
    public void m_5618_(float value) {
        yBodyRot = value;
    }

    /** isFallFlying */
    public boolean m_21255_() {
        return false;
    }

    /** isSleeping */
    public boolean m_5803_() {
        return false;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        // Replaces any existing instance and always returns true; Minecraft instead merges with
        // the existing one, keeping the higher level or the longer duration.
        activeEffects.put(instance.m_19544_(), instance);
        return true;
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.f_41583_);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    /** isPickable */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /** canAttack(LivingEntity): the target can be seen as an enemy (not invulnerable, not a spectator, alive) */
    public boolean m_6779_(LivingEntity target) {
        return !target.m_20147_() && !target.m_5833_() && target.m_6084_();
    }
}
