/* Stand-in for Minecraft's Player: a living entity with a game profile and abilities. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> PLAYER_TYPE = new EntityType<>(null, "player");
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile profile) {
        super(PLAYER_TYPE, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    @Override
    public float m_20192_() {
        return 1.62F;
    }

    /** findRespawnPositionAndUseSpawnBlock: this world has no beds or anchors, so only a forced spawn with room to stand counts */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepInventory) {
        if (!forced) {
            return Optional.empty();
        }
        boolean free = level.collisionBoxes(new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 2, pos.m_123343_() + 1)).isEmpty();
        return free ? Optional.of(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.1D, pos.m_123343_() + 0.5D)) : Optional.empty();
    }

    /** isCreative */
    public abstract boolean m_7500_();

    /** displayClientMessage (chat, or the action bar when actionBar is true) */
    public abstract void m_5661_(Component message, boolean actionBar);
}
