/*
 * Checks the custom-stun state that HurtableEntityPatchMixin adds to Epic Fight's
 * HurtableEntityPatch, and the tier rule of CustomStunPriority.canInterrupt. The test host applies
 * no mixins, so hurtablePatch reads the mixin's class bytes with ASM, rewrites them to extend
 * HurtableEntityPatch, and loads the result through a private class loader. The first test then
 * drives every pending and active stun setter and getter on that instance. Main.start must run
 * before any test so the game classes are ready.
 */
package com.welrelio.invincible_dmc.api.animation.types.customStun;

import static com.welrelio.invincible_dmc.api.animation.types.customStun.CustomStunPriority.*;
import static com.welrelio.invincible_dmc.skill.weapon_combo.Yamato.COMBO_A_1;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.mixin.epicfight.HurtableEntityPatchMixin;

import java.io.InputStream;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

import yesman.epicfight.world.capabilities.entitypatch.HurtableEntityPatch;

class CustomStunTest {
    @BeforeAll
    static void boot() {
        Main.start();
    }

    /** The host applies no mixins: this puts HurtableEntityPatchMixin's members on a HurtableEntityPatch, as Mixin does. */
    static ICustomStunReceiver hurtablePatch() throws Exception {
        // name is the binary name the custom loader intercepts; target is the slash-separated
        // internal name that ASM expects for superName and call owners.
        String name = HurtableEntityPatchMixin.class.getName(), target = Type.getInternalName(HurtableEntityPatch.class);
        ClassNode mixin = new ClassNode();
        try (InputStream in = HurtableEntityPatchMixin.class.getResourceAsStream("HurtableEntityPatchMixin.class")) {
            // Flags 0 keeps the whole class, frames and debug data included, so the untouched
            // method bodies can be written back as they were read.
            new ClassReader(in).accept(mixin, 0);
        }
        // Making HurtableEntityPatch the superclass is what lets the instance pass
        // assertInstanceOf and be cast to ICustomStunReceiver.
        mixin.superName = target;
        // The generic signature is dropped so that it does not name a superclass different from
        // the new one.
        mixin.signature = null;
        for (MethodNode method : mixin.methods) {
            for (AbstractInsnNode insn : method.instructions) {
                // Calls owned by Object, such as the constructor's super call, are retargeted at
                // HurtableEntityPatch, so the constructor calls its new superclass's constructor.
                if (insn instanceof MethodInsnNode call && call.owner.equals("java/lang/Object")) call.owner = target;
            }
        }
        // Flag 0 recomputes no frames or stack sizes, because only call owners and the superclass
        // were changed.
        ClassWriter out = new ClassWriter(0);
        mixin.accept(out);
        byte[] woven = out.toByteArray();
        // Only the mixin's own name is defined from the woven bytes; every other name goes to the
        // test's loader, so HurtableEntityPatch and ICustomStunReceiver are the same classes that
        // the test uses in its checks and cast.
        return (ICustomStunReceiver) new ClassLoader(CustomStunTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String cls, boolean resolve) throws ClassNotFoundException {
                return cls.equals(name) ? defineClass(cls, woven, 0, woven.length) : super.loadClass(cls, resolve);
            }
        }.loadClass(name).getDeclaredConstructor().newInstance();
    }

    @Test
    void aHurtablePatchHoldsPendingAndActiveStunsAsTheReceiverSays() throws Exception {
        // Each call builds a fresh loader, class and instance, so no stun state carries over from
        // another call.
        ICustomStunReceiver patch = hurtablePatch();
        assertInstanceOf(HurtableEntityPatch.class, patch);
        // A new patch starts with a pending priority of NORMAL and an active priority of NONE.
        assertEquals(List.of(NORMAL, NONE), List.of(patch.invincible$getPendingCustomStunPriority(), patch.invincible$getActiveStunPriority()));
        patch.invincible$setPendingCustomStunAnimation(COMBO_A_1);
        patch.invincible$setPendingAttackerPos(new Vec3(1, 2, 3));
        patch.invincible$setPendingVerticalOffset(0.5F);
        patch.invincible$setPendingCustomStunPriority(HIGH);
        assertSame(COMBO_A_1, patch.invincible$getPendingCustomStunAnimation());
        assertEquals(HIGH, patch.invincible$getPendingCustomStunPriority());
        // A null pending priority reads back as NORMAL.
        patch.invincible$setPendingCustomStunPriority(null);
        assertEquals(NORMAL, patch.invincible$getPendingCustomStunPriority());
        // Clearing the pending animation also resets the attacker position to null and the
        // vertical offset to 0.
        patch.invincible$clearPendingCustomStunAnimation();
        assertEquals(List.of(false, false, 0.0F), List.of(patch.invincible$getPendingCustomStunAnimation() != null,
                patch.invincible$getPendingAttackerPos() != null, patch.invincible$getPendingVerticalOffset()));
        // An active stun with a null priority reads as NORMAL, while one with no animation reads
        // as NONE even when HIGH is passed.
        patch.invincible$setActiveStun(COMBO_A_1, null);
        assertEquals(NORMAL, patch.invincible$getActiveStunPriority());
        patch.invincible$setActiveStun(null, HIGH);
        assertEquals(NONE, patch.invincible$getActiveStunPriority());
        patch.invincible$setActiveStun(COMBO_A_1, LOW);
        patch.invincible$clearActiveStun();
        assertEquals(List.of(false, NONE), List.of(patch.invincible$getActiveStunAnimation() != null, patch.invincible$getActiveStunPriority()));
    }

    @Test
    void equalOrHigherTiersInterrupt() {
        // canInterrupt holds when the caller's tier is equal or higher: HIGH over NORMAL and
        // NORMAL over NORMAL hold, LOW over NORMAL fails, and NONE interrupts NONE but not LOW.
        assertEquals(List.of(true, true, false, true, false), List.of(HIGH.canInterrupt(NORMAL), NORMAL.canInterrupt(NORMAL),
                LOW.canInterrupt(NORMAL), NONE.canInterrupt(NONE), NONE.canInterrupt(LOW)));
    }
}
