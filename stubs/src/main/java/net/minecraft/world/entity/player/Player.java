/* Stand-in for Minecraft's Player: a living entity with a game profile and abilities. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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
        // A fixed standing eye height; Minecraft's player lowers it when crouching, swimming or
        // sleeping.
        return 1.62F;
    }

    /** findRespawnPositionAndUseSpawnBlock: this world has no beds or respawn anchors, so only a forced spawn counts (the mod asks unforced) */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepInventory) {
        if (forced) {
            throw new UnsupportedOperationException("forced respawn lookup");
        }
        return Optional.empty();
    }

    /** isCreative */
    public abstract boolean m_7500_();

    /** displayClientMessage (chat, or the action bar when actionBar is true) */
    public abstract void m_5661_(Component message, boolean actionBar);
}
