/*
 * Runs the camera mixin's two handlers by reflection on a plain instance, ticking after each call.
 * It checks that the server's Vergil innate skill data follows the client's lock-on flag and
 * focused target id. Values are sent only on change, a target changed as below becomes -1, and an
 * innate skill without these keys gets nothing.
 */
package com.welrelio.invincible_dmc.mixin.epicfight.client;

import static com.welrelio.invincible_dmc.gameassets.DMCSkillDataKeys.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.entity.dummy.DummyEntity;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.*;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.skill.*;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** The host applies no mixins: the mixin's handlers run on an instance of it, as at RETURN of their targets. */
class CameraLockOnTest {
    /**
     * An empty anonymous subclass, so the fields and handlers can be reached on a real instance.
     */
    final EpicFightCameraAPIMixin camera = new EpicFightCameraAPIMixin() {};

    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void unequip() {
        equip(null);
    }

    static SkillContainer innate(boolean client) {
        return EpicFightCapabilities.getEntityPatch(client ? Minecraft.m_91087_().f_91074_ : Main.player(), PlayerPatch.class)
                .getSkill(SkillSlots.WEAPON_INNATE);
    }

    /**
     * Sets the same skill, or null, in both the server's and the client's innate slot.
     */
    static void equip(Skill skill) {
        innate(false).setSkill(skill);
        innate(true).setSkill(skill);
    }

    static Object server(SkillDataKey<?> key) {
        return innate(false).getDataManager().getDataValue(key);
    }

    /** setLockOn(flag) (it stores the flag first), or postClientTick for null; then a game tick. */
    void hook(Boolean flag) throws ReflectiveOperationException {
        Class<?> mixin = EpicFightCameraAPIMixin.class;
        Field locking = mixin.getDeclaredField("lockingOnTarget");
        locking.setAccessible(true);
        // A null flag picks the handler that takes only the CallbackInfo; otherwise it picks the
        // one that also takes the flag.
        Method handler = flag == null ? mixin.getDeclaredMethod("invincible$updateLockOnSnapshot", CallbackInfo.class)
                : mixin.getDeclaredMethod("invincible$syncCameraLockingOn", boolean.class, CallbackInfo.class);
        handler.setAccessible(true);
        if (flag != null) locking.setBoolean(camera, flag);
        // The CallbackInfo is passed as null; wrapping the lone null in an array stops reflection
        // from reading it as a null argument array.
        handler.invoke(camera, flag == null ? new Object[] {null} : new Object[] {flag, null});
        // The tick lets the server receive whatever the handler sent before the assertions read
        // its data.
        Main.tick();
    }

    @Test
    void lockingOnAndOffIsMirroredIntoVergilsServerSkillDataOncePerChange() throws Exception {
        equip(new VergilSkill());
        DummyEntity target = new DummyEntity(null, Minecraft.m_91087_().f_91073_);
        camera.dmc$forceSetFocusingEntity(target);
        hook(true);
        assertEquals(true, server(CAMERA_LOCKING_ON.get()));
        assertEquals(target.m_19879_(), server(CAMERA_LOCKED_TARGET_ID.get()));
        // Unchanged on the client: nothing is sent, so a value set on the server meanwhile stays.
        innate(false).getDataManager().setData(CAMERA_LOCKED_TARGET_ID.get(), 99);
        hook(null);
        assertEquals(99, server(CAMERA_LOCKED_TARGET_ID.get()));
        // Once the target is changed this way, the next snapshot update reports -1 in place of its
        // id.
        target.m_21153_(0.0F);
        hook(null);
        assertEquals(-1, server(CAMERA_LOCKED_TARGET_ID.get()));
        hook(false);
        assertEquals(false, server(CAMERA_LOCKING_ON.get()));
        // Another weapon innate skill holds none of these keys: nothing is stored or sent.
        equip(new ComboBasicAttack(InvincibleMod_DMC.rl("plain_combo"), null, 1, 4));
        hook(true);
        // The server holds no entry for the key, and the client's lookup gives null.
        assertFalse(innate(false).getDataManager().hasData(CAMERA_LOCKING_ON.get()));
        assertNull(innate(true).getDataManager().getDataValue(CAMERA_LOCKING_ON.get()));
    }
}
